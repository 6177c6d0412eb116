/*
 * Drives the product order type "2" from a new item's edit screen to a published item, with each
 * screen built from the intent the previous one recorded and results handed back through passBack.
 * The first test adds three products and removes two of them, one with the row's delete button and
 * one with the product screen's delete dialog. It then renames the remaining product on its own
 * screen, changes its price in the row, publishes through the preview, and reads the stored item
 * back from the server API. The second test deletes a row while the rows upload, then deletes the
 * last row so next is refused.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products added, deleted, opened to delete or edit, edited in place, uploaded, then published. */
@RunWith(RobolectricTestRunner.class)
public class CreateProductOrderTest extends DefineTestBase {

	@Test
	public void productOrderIsPublished() throws Exception {
		// The edit screen's clip check and every server call need the owner signed in with clips
		// loaded. EditChecksTest shows that without clips, next stops at the clip notice.
		signIn();
		// A null item id makes a new item of type "2".
		Intent create = startedBy(OrderDetailEditActivity.class, host -> OrderDetailEditActivity.start(host, null, "2", "商品", 0));
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class, create);
		fillItem(edit);
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.lay_products);
		addProduct(edit, "苹果", "5");
		addProduct(edit, "梨", "3");
		addProduct(edit, "桃", "8");
		// Rows keep insertion order, so index 1 is the second product. Once it is deleted the
		// third product moves up to index 1, which the assertion checks.
		rows.getChildAt(1).findViewById(R.id.btn_task_delete).performClick();
		assertEquals("桃", text(rows.getChildAt(1), R.id.text_product_name));

		// This taps the remaining extra product, now at index 1, to open its screen so it can be
		// deleted through the dialog instead of the row button.
		Intent open = tapRow(edit, rows.getChildAt(1));
		OrderProductDetailEditActivity product = open(OrderProductDetailEditActivity.class, open);
		product.findViewById(R.id.btn_delete).performClick();
		confirmDialog();
		// The edit screen receives the delete result and drops that row, which leaves only the
		// first product.
		passBack(product, edit, open);
		assertEquals(1, rows.getChildCount());

		open = tapRow(edit, rows.getChildAt(0));
		OrderProductDetailEditActivity apple = open(OrderProductDetailEditActivity.class, open);
		// The price comes back as a double, so "5" entered earlier shows as "5.0".
		assertEquals("5.0", text(apple, R.id.text_order_product_price));
		setText(apple, R.id.text_order_product_name, "红苹果");
		// Preview is waited on until the product's existing picture has loaded, which hides the
		// add button. Before that, the product screen refuses preview with its missing-picture
		// notice.
		waitFor(() -> apple.findViewById(R.id.btn_add_img).getVisibility() == View.INVISIBLE); // its picture is in
		previewAndCreate(apple);
		passBack(apple, edit, open);
		assertEquals("红苹果", text(rows.getChildAt(0), R.id.text_product_name));

		// The price is changed in the row without reopening the product. The stored 6.0 shows this
		// row value wins over the 5 saved on the product screen.
		setText(rows.getChildAt(0), R.id.text_product_price, "6"); // edited in place
		edit.findViewById(R.id.btn_next).performClick();
		// The preview is started only after the rows upload in the background, so the intent is
		// awaited rather than read at once.
		OrderProductPreviewActivity preview = open(OrderProductPreviewActivity.class,
				waitStarted(edit, OrderProductPreviewActivity.class));
		waitFor(() -> "周末体检".equals(text(preview, R.id.text_order_item_title)));
		preview.findViewById(R.id.btn_confirm).performClick();
		waitFor(preview::isFinishing);

		// With no other type "2" item made in this test, the first item of the first page is the
		// one just published.
		OrderItemMeta stored = model().getApi().getOrderItems("2", "0", "20").get(0);
		assertEquals(1, stored.getProducts().size());
		assertEquals("红苹果", stored.getProducts().get(0).getName());
		assertEquals(6.0, stored.getProducts().get(0).getDoublePrice(), 0);
	}

	@Test
	public void rowsDeletedDuringAndAfterTheUpload() throws Exception {
		signIn();
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class,
				startedBy(OrderDetailEditActivity.class, host -> OrderDetailEditActivity.start(host, null, "2", "商品", 0)));
		fillItem(edit);
		LinearLayout rows = (LinearLayout) edit.findViewById(R.id.lay_products);
		addProduct(edit, "苹果", "5");
		addProduct(edit, "梨", "3");
		// These row prices replace the 5 and 3 entered on the product screens. The 4.0 sent for
		// the second product proves it.
		setText(rows.getChildAt(0), R.id.text_product_price, "6");
		setText(rows.getChildAt(1), R.id.text_product_price, "4");
		edit.findViewById(R.id.btn_next).performClick();
		// The delete lands right after next and before the upload has finished, yet the deleted
		// row must not reach the preview.
		rows.getChildAt(0).findViewById(R.id.btn_task_delete).performClick(); // while the rows upload
		waitStarted(edit, OrderProductPreviewActivity.class);
		// The product manager holds what was handed on. Only the second product remains, at its
		// in-row price.
		List<OrderProductMeta> sent = model().getOrderManagers().getOrderProductManager().getItems();
		assertEquals(1, sent.size());
		assertEquals("梨", sent.get(0).getName());
		assertEquals(4.0, sent.get(0).getDoublePrice(), 0);

		// Deleting the remaining row leaves none, so next gives the at-least-one-product notice
		// instead of starting a preview.
		rows.getChildAt(0).findViewById(R.id.btn_task_delete).performClick(); // the saved row
		edit.findViewById(R.id.btn_next).performClick();
		waitToast("必须至少添加一个商品");
	}
}
