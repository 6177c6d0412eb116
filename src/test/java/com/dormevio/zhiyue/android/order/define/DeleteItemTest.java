/*
 * Seeds one reservation on the server and opens the type "1" list. A tap on its row opens the
 * item's preview, where delete and the confirm dialog remove it. The test then checks the server
 * marks the item deleted and that the list, given the preview's result, reloads empty.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A row's preview -> delete -> confirm -> removed on the server -> the list reloads without it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteItemTest extends DefineTestBase {

	@Test
	public void itemIsDeleted() throws Exception {
		signIn();
		String id = seedItem("单B").getItemId();
		OrderListActivity list = open(OrderListActivity.class,
				startedBy(OrderListActivity.class, host -> OrderListActivity.start(host, "1", "预约")));
		ListView rows = ((LoadMoreListView) list.findViewById(R.id.list_order)).getRefreshableView();
		waitRows(rows, 1);
		rows.getChildAt(0).performClick();
		Intent show = started(list, OrderListPreviewActivity.class);
		OrderListPreviewActivity item = open(OrderListPreviewActivity.class, show);
		// The title shows without waiting, because the preview takes it from data the list already
		// holds.
		assertEquals("单B", text(item, R.id.text_order_item_title)); // from the list's cache
		item.findViewById(R.id.btn_delete).performClick();
		confirmDialog();
		waitFor(item::isFinishing);
		// A deleted item can still be fetched by id, and its status is -1.
		assertEquals(-1, model().getApi().getOrderItem(id).getStatus());
		passBack(item, list, show);
		// The list's reload after the result no longer lists the deleted item.
		waitRows(rows, 0);
	}
}
