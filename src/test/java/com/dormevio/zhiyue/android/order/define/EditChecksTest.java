/*
 * Checks the order in which the edit screens refuse input. Each tap of next or preview with an
 * input missing gives one toast naming the first missing input and starts no screen. notice clears
 * earlier toasts before each tap, so the latest toast can only come from that tap. The item screen
 * is checked through its product rows, and the product screen through the picture, the name and
 * the price bounds.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The edit screens' checks: each missing input gets its notice, prices outside 0..9999999 are refused. */
@RunWith(RobolectricTestRunner.class)
public class EditChecksTest extends DefineTestBase {

	@Test
	public void itemScreenAsksForEachInput() throws Exception {
		// Only login, without startup, so the first screen has no clips and the clip check is the
		// first to fail.
		model().login("店主"); // no clips loaded yet: none to choose
		OrderDetailEditActivity noClips = PicturesTest.editScreen("1");
		// The next button's layer shows once the screen has loaded the type's defaults, and only
		// then are its checks meaningful.
		waitFor(() -> noClips.findViewById(R.id.lay_btn_next).getVisibility() == View.VISIBLE);
		notice(noClips.findViewById(R.id.btn_next), "必须选择栏目");

		// Signing in fully now loads the clips, so the second screen passes the clip check and
		// reaches the title check.
		signIn();
		OrderDetailEditActivity edit = PicturesTest.editScreen("2");
		View next = edit.findViewById(R.id.btn_next);
		ListView fields = (ListView) edit.findViewById(R.id.list_order_fields);
		waitFor(() -> fields.getChildCount() == 6);
		notice(next, "必须输入订单标题");
		setText(edit, R.id.text_order_item_name, "水果");
		notice(next, "必须输入订单内容");
		setText(edit, R.id.text_order_item_memo, "新鲜");
		notice(next, "必须输入联系人姓名");
		setText(edit, R.id.text_owner_name, "王");
		notice(next, "必须至少选择一个要用户输入的信息");
		// Ticking a single field row is enough to pass the field check.
		fields.getChildAt(1).performClick();
		notice(next, "必须至少添加一个商品");

		addProduct(edit, "梨", "3"); // the product rows are checked too
		// With one product row, lookups from lay_products reach that row's own name and price
		// inputs.
		View row = edit.findViewById(R.id.lay_products);
		setText(row, R.id.text_product_name, "");
		notice(next, "请输入商品名称");
		setText(row, R.id.text_product_name, "梨");
		setText(row, R.id.text_product_price, "");
		notice(next, "请输入商品价格");
		// One above 9999999, the highest price the product screen accepts below.
		setText(row, R.id.text_product_price, "10000000");
		notice(next, "商品价格不正确");
		// None of the refused taps queued a started screen.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void productScreenAsksForEachInputAndAValidPrice() throws Exception {
		signIn();
		OrderDetailEditActivity edit = PicturesTest.editScreen("2");
		edit.findViewById(R.id.text_create_order).performClick();
		OrderProductDetailEditActivity product = open(OrderProductDetailEditActivity.class,
				started(edit, OrderProductDetailEditActivity.class));
		// A new product has nothing to delete yet, so its delete button is gone.
		assertEquals(View.GONE, product.findViewById(R.id.btn_delete).getVisibility()); // a new product
		View preview = product.findViewById(R.id.btn_preview);
		notice(preview, "请添加商品图片");
		product.findViewById(R.id.btn_add_img).performClick();
		chooseItem(1);
		answerGallery(product, 30, 30);
		notice(preview, "请输入商品名称");
		setText(product, R.id.text_order_product_name, "梨");
		notice(preview, "请输入商品价格");
		// A negative number, one past the maximum and a non-number all get the same price notice.
		for (String price : new String[] { "-1", "10000000", "abc" }) {
			setText(product, R.id.text_order_product_price, price);
			notice(preview, "商品价格不正确");
		}
		assertNull(shadowOf(product).getNextStartedActivity());
		setText(product, R.id.text_order_product_price, "9999999");
		preview.performClick();
		// 9999999 passes, and the preview receives it as the double extra "productPrice".
		assertEquals(9999999.0, started(product, OrderProductDetailPreviewActivity.class).getDoubleExtra("productPrice", 0), 0);
	}

	static void notice(View button, String text) {
		ShadowToast.reset();
		button.performClick();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
