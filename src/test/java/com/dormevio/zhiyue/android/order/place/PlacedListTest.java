/*
 * Checks the list of placed orders from both sides: the seller's received list (type "0") and the
 * buyer's own list (type "1"). orders seeds 21 orders, so a first page of 20 leaves one for load
 * more. openList signs the app in as the given user and waits for that first page. One test
 * confirms an order through its detail screen; the other breaks the server under load more and
 * checks that refresh still works.
 */
package com.dormevio.zhiyue.android.order.place;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedDetailActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlacedListTest extends PlaceSupport {

	/** The seller's item with 21 orders of the buyer 张三 (one more than a page). */
	void orders() throws Exception {
		OrderItemMeta item = publish(seller(), "1", "周末包场", "");
		ZhiyueApi buyer = new ZhiyueApi();
		buyer.login("张三");
		for (int i = 0; i < 21; i++) {
			// Each order carries the item's current rev and both FIELDS values.
			buyer.orderPlace(item.getItemId(), "{\"name\":\"张三\",\"tel\":\"13800000000\"}", item.getRev(), "", "");
		}
	}

	OrderPlacedListActivity openList(String user, String type) throws Exception {
		app().getZhiyueModel().login(user);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		OrderPlacedListActivity.start(from, type);
		Intent intent = shadowOf(from).getNextStartedActivity();
		OrderPlacedListActivity list = Robolectric.buildActivity(OrderPlacedListActivity.class, intent).setup().get();
		// Twenty rows means the first page has arrived.
		waitFor(() -> rows(list) == 20);
		return list;
	}

	static ListView listView(Activity list) {
		return ((LoadMoreListView) list.findViewById(R.id.list_order)).getRefreshableView();
	}

	/** Order rows shown, without the load-more footer. */
	static int rows(Activity list) {
		// The adapter also counts the load-more footer, so 21 entries mean 20 orders.
		return listView(list).getAdapter().getCount() - 1;
	}

	static TextView cell(Activity list, int row, int id) {
		return (TextView) listView(list).getChildAt(row).findViewById(id);
	}

	static void loadMore(Activity list) {
		list.findViewById(R.id.load_more_content).performClick();
	}

	@Test
	public void receivedOrderIsConfirmedAndPlacedOrdersShowTheirState() throws Exception {
		orders();
		final OrderPlacedListActivity received = openList("店主", "0");
		assertEquals("张三", cell(received, 0, R.id.text_name).getText().toString());
		assertEquals("未确认", cell(received, 0, R.id.text_order_state).getText().toString());
		// An unconfirmed order is drawn in red, and a confirmed one is drawn in green further
		// down.
		assertEquals(Color.parseColor("#ffE74C3C"), cell(received, 0, R.id.text_order_state).getCurrentTextColor());
		loadMore(received);
		waitFor(() -> rows(received) == 21);
		// Once all 21 orders are loaded, the footer hides.
		assertEquals(View.GONE, received.findViewById(R.id.load_more_content).getVisibility());

		listView(received).getChildAt(0).performClick();
		ShadowActivity.IntentForResult next = shadowOf(received).getNextStartedActivityForResult();
		final OrderPlacedDetailActivity detail = Robolectric.buildActivity(OrderPlacedDetailActivity.class, next.intent).setup().get();
		waitFor(() -> detail.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
		assertEquals("周末包场", ((TextView) detail.findViewById(R.id.text_order_name)).getText().toString());
		assertEquals("张三", ((TextView) ((ViewGroup) detail.findViewById(R.id.my_info_root)).getChildAt(0)
				.findViewById(R.id.value)).getText().toString());
		click(detail, R.id.btn_confirm);
		waitFor(() -> detail.isFinishing());
		// The detail screen's own result code is handed back by hand, and that makes the list show
		// the row's new state.
		shadowOf(received).receiveResult(next.intent, shadowOf(detail).getResultCode(), null);
		waitFor(() -> "已确认".equals(cell(received, 0, R.id.text_order_state).getText().toString()));
		assertEquals(Color.parseColor("#ff2ECC71"), cell(received, 0, R.id.text_order_state).getCurrentTextColor());

		// The buyer sees the owner's name, with the order just confirmed first.
		OrderPlacedListActivity placed = openList("张三", "1");
		assertEquals("老王", cell(placed, 0, R.id.text_name).getText().toString());
		assertEquals("已确认", cell(placed, 0, R.id.text_order_state).getText().toString());
		assertEquals("未确认", cell(placed, 1, R.id.text_order_state).getText().toString());
	}

	@Test
	public void failedLoadMoreLeavesRefreshWorking() throws Exception {
		orders();
		final OrderPlacedListActivity list = openList("店主", "0");
		// With the server down, the next page request fails.
		ZhiyueServer.stop();
		loadMore(list);
		waitFor(() -> toast() != null && toast().startsWith(list.getString(R.string.order_get_failed)));
		// The failed page adds no rows, and the footer returns to its idle text.
		assertEquals(20, rows(list));
		assertEquals(list.getString(R.string.load_more), ((TextView) list.findViewById(R.id.load_more_text)).getText().toString());

		// a fresh server knows no user: a refresh that is not refused shows its empty page
		ZhiyueServer.start(ZhiyueServer.DEFAULT_PORT);
		((LoadMoreListView) list.findViewById(R.id.list_order)).setRefreshing();
		// A refresh reloads from the first page, so zero rows means the new server answered it.
		waitFor(() -> rows(list) == 0);
	}
}
