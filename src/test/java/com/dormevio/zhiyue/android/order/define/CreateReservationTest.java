/*
 * Follows a reservation of type "1" from the order list: the create button starts the edit screen,
 * and fillItem enters title, content, contact and two fields. A square gallery picture is
 * attached, and next opens the preview, whose confirm publishes the item. The stored item is read
 * back through the API to check every input arrived. Results are then passed back from preview to
 * edit to list, so the list reloads and shows the new row.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** List -> edit screen -> preview -> publish -> stored on the server -> the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class CreateReservationTest extends DefineTestBase {

	@Test
	public void reservationIsPublished() throws Exception {
		signIn();
		OrderListActivity list = open(OrderListActivity.class,
				startedBy(OrderListActivity.class, host -> OrderListActivity.start(host, "1", "预约")));
		list.findViewById(R.id.lay_create_order).performClick();
		Intent create = started(list, OrderDetailEditActivity.class);
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class, create);
		fillItem(edit);
		edit.findViewById(R.id.btn_add_img).performClick();
		// Item 1 of the picture dialog is the gallery. A 40x40 picture is square, so no crop
		// request comes before next.
		chooseItem(1);
		answerGallery(edit, 40, 40);
		edit.findViewById(R.id.btn_next).performClick();

		// Read at once rather than awaited: with no product rows to upload, the click starts the
		// preview immediately.
		Intent next = started(edit, OrderPreviewActivity.class);
		OrderPreviewActivity preview = open(OrderPreviewActivity.class, next);
		waitFor(() -> "周末体检".equals(text(preview, R.id.text_order_item_title)));
		preview.findViewById(R.id.btn_confirm).performClick();
		waitFor(preview::isFinishing);

		OrderItemMeta stored = model().getApi().getOrderItems("1", "0", "20").get(0);
		assertEquals("周末体检", stored.getTitle());
		assertEquals("每周六上午", stored.getMemo());
		assertEquals("王老板", stored.getOwner().getName());
		assertEquals("13800000000", stored.getOwner().getTel());
		assertEquals("101", stored.getClipId());
		// The second stored field is tel, one of the two rows fillItem ticked.
		assertEquals("tel", stored.getFields().get(1).getName());
		// The picked file was uploaded, and the item refers to it by a server image id.
		assertTrue(stored.getImageId().startsWith("img"));

		// Order matters: the edit screen must receive the preview's result and finish before
		// passBack lets it hand its own result to the list, because passBack asserts the sender is
		// finishing.
		passBack(preview, edit, next);
		passBack(edit, list, create);
		ListView rows = ((LoadMoreListView) list.findViewById(R.id.list_order)).getRefreshableView();
		// The list reloads after the edit screen's result, so the new row is awaited rather than
		// read.
		waitRows(rows, 1);
		assertEquals("周末体检", text(rows.getChildAt(0), R.id.text_order_name));
	}
}
