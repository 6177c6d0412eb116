/*
 * Walks the split menu as a user would. The first entry opens its frame with its own header, and
 * the order entry, tapped without a user, goes to the login screen. There a name is typed and
 * login is pressed. When the login activity finishes, its result is handed back to the menu, which
 * then opens the placed-order list and shows the user in its footer.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTapTest extends NavTestSupport {

	@Test
	public void normalClipOpensItsFrameOrderClipSignsInThenOpensPlacedOrders() throws Exception {
		// The explicit type argument lets open return the menu activity type without a cast.
		SplitMenuWithHeadLineActivity menu = NavTestSupport.<SplitMenuWithHeadLineActivity>open(launch()).get();
		final GridView grid = (GridView) menu.findViewById(R.id.nav_grid_page_grid);
		// The grid may not be filled right after setup, so the test waits for all five entries
		// before tapping.
		waitFor(() -> grid.getChildCount() == 5);
		ShadowActivity shadow = shadowOf(menu);

		grid.getChildAt(0).performClick();
		Intent frame = shadow.getNextStartedActivity();
		assertEquals(MainFrameActivity.class.getName(), frame.getComponent().getClassName());
		assertEquals("本地新闻", text(open(frame).get(), R.id.text_header_title));

		grid.getChildAt(4).performClick(); // 我的订单, anonymous user
		Intent login = shadow.getNextStartedActivity();
		assertEquals(VipLoginActivity.class.getName(), login.getComponent().getClassName());
		final ActivityController<VipLoginActivity> vip = open(login);
		((EditText) vip.get().findViewById(R.id.text_login_name)).setText("小王");
		vip.get().findViewById(R.id.btn_login).performClick();
		// The login completes only when the activity starts finishing, so the result code is read
		// after that.
		waitFor(() -> vip.get().isFinishing());
		// Robolectric doesn't pass results between activities by itself, so the login's result
		// code is given to the menu by hand with the same intent.
		shadow.receiveResult(login, shadowOf(vip.get()).getResultCode(), null);

		Intent orders = shadow.getNextStartedActivity();
		assertEquals(OrderPlacedListActivity.class.getName(), orders.getComponent().getClassName());
		// Type "1" is the list the placed-order tests use for the buyer's own orders.
		assertEquals("1", orders.getStringExtra("type"));
		assertEquals("小王", text(menu, R.id.nav_footer_user));
	}
}
