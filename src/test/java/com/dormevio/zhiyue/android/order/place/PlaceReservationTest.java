/*
 * Places reservations, which are type "1" items with no products, against an item published
 * through the seller api. The first test starts signed out, so confirming goes through a dialog
 * and the login screen. Each screen there is built on its own, so every result is handed back with
 * receiveResult before the preview reacts. The second test walks the buyer field checks and their
 * toasts until a valid entry reaches the confirm screen.
 */
package com.dormevio.zhiyue.android.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlaceConfirmActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceReservationTest extends PlaceSupport {

	@Test
	public void anonymousCustomerSignsInAndPlacesReservation() throws Exception {
		ZhiyueApi seller = seller();
		String itemId = publish(seller, "1", "周末包场", "").getItemId();
		app().getZhiyueModel().startup();
		OrderPlacePreviewActivity preview = openPreview(itemId, "1");
		fill(preview, "张三", "13800000000");

		click(preview, R.id.btn_confirm);
		// Confirming the dialog starts the login screen for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.cutt_dialog_confirm).performClick();
		ShadowActivity shadow = shadowOf(preview);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		final ActivityController<VipLoginActivity> vip = Robolectric.buildActivity(VipLoginActivity.class, login.intent).setup();
		((EditText) vip.get().findViewById(R.id.text_login_name)).setText("张三");
		click(vip.get(), R.id.btn_login);
		waitFor(() -> vip.get().isFinishing());
		assertEquals(VipLoginActivity.RESULT_LOGIN_SUCCESS, shadowOf(vip.get()).getResultCode());
		// Robolectric does not route a result between separately built activities, and delivering
		// it here is what lets the preview go on to its confirm screen.
		shadow.receiveResult(login.intent, VipLoginActivity.RESULT_LOGIN_SUCCESS, null);

		ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
		final OrderPlaceConfirmActivity confirm = Robolectric.buildActivity(OrderPlaceConfirmActivity.class, next.intent).setup().get();
		// The owner name comes from publish in PlaceSupport.
		assertEquals("老王", ((TextView) confirm.findViewById(R.id.owner_name_value)).getText().toString());
		ViewGroup info = (ViewGroup) confirm.findViewById(R.id.my_info_root);
		// The last buyer info row holds tel, the second FIELDS entry.
		assertEquals("13800000000", ((TextView) info.getChildAt(info.getChildCount() - 1).findViewById(R.id.value)).getText().toString());
		click(confirm, R.id.btn_confirm);
		waitFor(() -> confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		assertFalse(confirm.findViewById(R.id.btn_confirm).isEnabled()); // no second order from a second tap
		// Passing the confirm result back makes the preview close as well.
		shadow.receiveResult(next.intent, Activity.RESULT_OK, null);
		assertTrue(preview.isFinishing());

		OrderOrderMeta order = seller.getOrderOrders("0", "0", "20").getItems().get(0);
		assertEquals("张三", order.getData().get("name"));
		assertEquals("13800000000", order.getData().get("tel"));
		// The order's buyer is the user the login above made current in the app.
		assertEquals(app().getZhiyueModel().getUser().getId(), order.getBuyer().getId());
	}

	@Test
	public void buyerChecksGiveTheirNotices() throws Exception {
		String itemId = publish(seller(), "1", "周末包场", "").getItemId();
		app().getZhiyueModel().login("李四");
		OrderPlacePreviewActivity preview = openPreview(itemId, "1");
		ShadowActivity shadow = shadowOf(preview);

		// An empty tel fails the required-field check before any format check runs.
		fill(preview, "李四", "");
		click(preview, R.id.btn_confirm);
		assertEquals(preview.getString(R.string.not_fill_required_field), toast());
		// A seven-digit number fails the mobile number check, while the eleven digits below pass.
		fill(preview, "李四", "1380000");
		click(preview, R.id.btn_confirm);
		assertEquals(preview.getString(R.string.order_mobile_number_invalid), toast());
		assertNull(shadow.getNextStartedActivity());

		fill(preview, "李四", "13800000000");
		click(preview, R.id.btn_confirm);
		// The app is already signed in, so one tap with valid fields opens the confirm screen
		// directly.
		assertEquals(OrderPlaceConfirmActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
