/*
 * Opens the order type screen twice. First the server is stopped, to check that the failed load
 * gives an error toast. Then it is restarted, to check the two types listed and that tapping the
 * second opens that type's order list under its name.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderListActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderTypeActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order types from the server; a tap opens that type's order list; a failure gets a notice. */
@RunWith(RobolectricTestRunner.class)
public class OrderTypeTest extends DefineTestBase {

	@Test
	public void typesFromServerOpenTheirList() throws Exception {
		// The server is stopped before the screen opens, so its first load fails.
		ZhiyueServer.stop();
		open(OrderTypeActivity.class, startedBy(OrderTypeActivity.class, OrderTypeActivity::start));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Only the start of the toast is fixed, because the error detail follows it.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作失败"));

		ZhiyueServer.start(ZhiyueServer.DEFAULT_PORT);
		OrderTypeActivity types = open(OrderTypeActivity.class, startedBy(OrderTypeActivity.class, OrderTypeActivity::start));
		ListView list = (ListView) types.findViewById(R.id.list_type);
		waitRows(list, 2);
		assertEquals("预约", text(list.getChildAt(0), R.id.text_type_name));
		// The tapped type's name becomes the list's header title.
		list.getChildAt(1).performClick();
		OrderListActivity orders = open(OrderListActivity.class, started(types, OrderListActivity.class));
		assertEquals("商品", text(orders, R.id.text_header_title));
	}
}
