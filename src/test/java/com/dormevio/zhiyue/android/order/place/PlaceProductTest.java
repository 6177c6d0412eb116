/*
 * Places product orders as the customer 张三 against a shop that another user published. openShop
 * creates two priced products, publishes a type "2" item listing both ids, signs the app in and
 * opens the placing preview. count taps a row's plus or minus control. One test goes through the
 * confirm screen and reads the stored order back; the other checks the running totals.
 */
package com.dormevio.zhiyue.android.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPlaceConfirmActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaceProductTest extends PlaceSupport {

	OrderPlacePreviewActivity openShop() throws Exception {
		ZhiyueApi seller = seller();
		// Prices are passed as strings, and 3.5 and 10 give the totals checked below.
		String cola = seller.createProduct("", "可乐", "冰的", "3.5").getId();
		String chips = seller.createProduct("", "薯条", "", "10").getId();
		// Product ids are joined with commas in this order, so row 0 is cola and row 1 is chips.
		String itemId = publish(seller, "2", "小吃店", cola + "," + chips).getItemId();
		app().getZhiyueModel().login("张三");
		return openPreview(itemId, "2");
	}

	/**
	 * Taps the control with the given id inside one product row, times times, and each tap moves
	 * that product's count by one.
	 */
	static void count(Activity preview, int row, int id, int times) {
		ViewGroup rows = (ViewGroup) preview.findViewById(R.id.lay_preview_products);
		for (int i = 0; i < times; i++) {
			rows.getChildAt(row).findViewById(id).performClick();
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void customerBuysProducts() throws Exception {
		OrderPlacePreviewActivity preview = openShop();
		ShadowActivity shadow = shadowOf(preview);
		// Product items hide the buyer confirm bar, so buying goes through btn_buy.
		assertEquals(View.GONE, preview.findViewById(R.id.lay_btn_confirm).getVisibility());
		click(preview, R.id.btn_buy);
		assertEquals(preview.getString(R.string.order_none_product_selected_fail), toast());
		// With nothing selected, the buy tap only shows a toast and starts no screen.
		assertNull(shadow.getNextStartedActivity());

		count(preview, 0, R.id.count_increase, 2);
		count(preview, 1, R.id.count_increase, 1);
		assertEquals("已选 3 件", text(preview, R.id.text_shop_count));
		click(preview, R.id.btn_buy);
		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		final OrderProductPlaceConfirmActivity confirm = Robolectric
				.buildActivity(OrderProductPlaceConfirmActivity.class, next.intent).setup().get();
		assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.lay_order_products)).getChildCount());
		assertEquals("3", text(confirm, R.id.text_product_all_count));
		// The total is 2 × 3.50 + 1 × 10 = 17.00.
		assertEquals("合计：￥ 17.00", text(confirm, R.id.text_product_amount));
		// There is one buyer row per FIELDS entry: name and tel.
		assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.lay_preview_buyer)).getChildCount());
		fill(confirm, "张三", "13800000000");
		click(confirm, R.id.btn_confirm);
		waitFor(() -> confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled()); // no second order from a second tap

		// The order is read back through the app's api as the customer, and it lists both products
		// with their counts in cola-then-chips order.
		OrderOrderMeta order = app().getZhiyueModel().getApi().getOrderOrders("1", "0", "20").getItems().get(0);
		assertEquals("可乐", order.getProducts().get(0).getName());
		assertEquals(Arrays.asList(2, 1), order.getProductNums());
		assertEquals("13800000000", order.getData().get("tel"));
	}

	@Test
	public void cartTotalsFollowTheCounts() throws Exception {
		OrderPlacePreviewActivity preview = openShop();
		assertEquals("已选 0 件", text(preview, R.id.text_shop_count));
		assertEquals("合计：￥ 0.00", text(preview, R.id.text_shop_amount));
		// never below 0; a product counted back to 0 leaves the cart
		count(preview, 0, R.id.count_decrease, 1);
		count(preview, 0, R.id.count_increase, 3);
		count(preview, 1, R.id.count_increase, 1);
		// The total is 3 × 3.50 + 1 × 10 = 20.50.
		assertEquals("合计：￥ 20.50", text(preview, R.id.text_shop_amount));
		// Chips go from 1 to 0 on the first tap and the second tap changes nothing, leaving 3 ×
		// 3.50 = 10.50.
		count(preview, 1, R.id.count_decrease, 2);
		assertEquals("已选 3 件", text(preview, R.id.text_shop_count));
		assertEquals("合计：￥ 10.50", text(preview, R.id.text_shop_amount));
		click(preview, R.id.btn_buy);
		ShadowActivity.IntentForResult next = shadowOf(preview).getNextStartedActivityForResult();
		OrderProductPlaceConfirmActivity confirm = Robolectric
				.buildActivity(OrderProductPlaceConfirmActivity.class, next.intent).setup().get();
		// Only cola reaches the confirm screen.
		assertEquals(1, ((ViewGroup) confirm.findViewById(R.id.lay_order_products)).getChildCount());
		assertEquals("3", text(confirm, R.id.text_product_all_count));
		assertEquals("合计：￥ 10.50", text(confirm, R.id.text_product_amount));
	}
}
