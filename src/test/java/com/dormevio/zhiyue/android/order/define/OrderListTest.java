/*
 * Seeds 21 items so the first page of 20 is full and one item waits for load more. The test checks
 * that the list shows the newest first with its time labels, loads the second page on scrolling,
 * and refreshes a server-side edit on a pull from the top. It also checks the intents of the
 * create button and of a row, and that a RESULT_OK from the row's preview reloads the list.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's items with their times, load more, pull to refresh, create and open, RESULT_OK reloads. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends DefineTestBase {

	@Test
	public void listPagesRefreshesAndReloads() throws Exception {
		signIn();
		String newest = null;
		// 21 items are one more than the page of 20, so a second page exists. newest ends up
		// holding the last, newest id.
		for (int i = 1; i <= 21; i++) {
			newest = seedItem("单" + i).getItemId();
		}
		OrderListActivity list = open(OrderListActivity.class,
				startedBy(OrderListActivity.class, host -> OrderListActivity.start(host, "1", "预约")));
		LoadMoreListView pull = (LoadMoreListView) list.findViewById(R.id.list_order);
		ListView rows = pull.getRefreshableView();
		waitRows(rows, 20);
		assertEquals("单21", text(rows.getChildAt(0), R.id.text_order_name));
		assertTrue(text(rows.getChildAt(0), R.id.text_create_time).startsWith("创建于 "));
		// This label stays while an item has never been updated.
		assertEquals("未修改过", text(rows.getChildAt(0), R.id.text_modify_time));

		// Selecting the page's last row scrolls to the end, which loads the next page and brings
		// the count to 21.
		rows.setSelection(19); // scrolled to the end: the next page
		waitRows(rows, 21);

		// The item is updated on the server behind the list's back, so only a refresh can show the
		// new title.
		model().getApi().orderSimpleUpdate("1", "王老板", "13800000000", "", "", "", "", "[]", "单21改", "", newest,
				"", "", "");
		rows.setSelection(0);
		// A pull only refreshes from the top, so the scroll back to position 0 is awaited first.
		waitFor(() -> rows.getFirstVisiblePosition() == 0);
		pullDown(pull);
		waitFor(() -> "单21改".equals(text(rows.getChildAt(0), R.id.text_order_name)));
		// The refresh reloads just the first page, so the 21st row is dropped again. The 1
		// subtracted is the footer, as in waitRows.
		assertEquals(20, rows.getAdapter().getCount() - 1);
		// After the update, the label switches to the modified form.
		assertTrue(text(rows.getChildAt(0), R.id.text_modify_time).startsWith("修改于 "));

		list.findViewById(R.id.lay_create_order).performClick();
		assertEquals("1", started(list, OrderDetailEditActivity.class).getStringExtra("orderTypeId"));
		rows.getChildAt(0).performClick();
		Intent preview = started(list, OrderListPreviewActivity.class);
		// The top row is the updated newest item, and its id travels to the preview.
		assertEquals(newest, preview.getStringExtra("orderItemId"));
		seedItem("单22");
		// A RESULT_OK from the preview makes the list reload, which brings the item seeded
		// meanwhile to the top.
		shadowOf(list).receiveResult(preview, Activity.RESULT_OK, null);
		waitFor(() -> "单22".equals(text(rows.getChildAt(0), R.id.text_order_name)));
	}

	/** A finger pulls the list down from its top. */
	static void pullDown(View view) {
		// The finger goes down near the top, drags 390 px down in two moves and lifts, far enough
		// to count as a pull.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
