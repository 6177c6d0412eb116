/*
 * Hosts the split-menu controller inside a plain activity and checks that it fills the host's
 * content view with the headline and the menu grid. Tapping the order entry while anonymous starts
 * the login screen for a result. Once a user is logged in and the result code is handed to the
 * controller, the controller goes on to the placed-order list.
 */
package com.dormevio.zhiyue.android.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacedListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HostedMenuTest extends NavTestSupport {

	@Test
	public void controllerShowsHeadlineAndMenuInHostRootAndResumesAfterLogin() throws Exception {
		// Launching first loads the clips and headlines that the controller shows.
		launch();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.nav_split_grid_with_headline);
		SplitMenuWithHeadLineController controller = new SplitMenuWithHeadLineController(host,
				(ViewGroup) host.findViewById(android.R.id.content));
		// Nothing else drives the controller, so its onCreate and onResume are called by hand, in
		// the order a host would call them.
		controller.onCreate(null, null);
		controller.onResume(null, true);

		assertEquals("本周新闻速览", text(host, R.id.headline_title));
		final GridView grid = (GridView) host.findViewById(R.id.nav_grid_page_grid);
		waitFor(() -> grid.getChildCount() == 5);
		grid.getChildAt(4).performClick(); // 我的订单, anonymous user
		ShadowActivity shadow = shadowOf(host);
		// The request code is kept so the login result can be handed back to the controller below.
		int requestCode = shadow.getNextStartedActivityForResult().requestCode;
		assertEquals(VipLoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// The user is logged in through the model directly, so only the result code has to reach
		// the controller.
		app().getZhiyueModel().login("小王");
		controller.onActivityResult(requestCode, VipLoginActivity.RESULT_LOGIN_SUCCESS, null); // as the host hands it on
		Intent orders = shadow.getNextStartedActivity();
		assertEquals(OrderPlacedListActivity.class.getName(), orders.getComponent().getClassName());
	}
}
