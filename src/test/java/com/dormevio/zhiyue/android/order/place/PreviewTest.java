/*
 * Opens the placing preview of a reservation while signed out, and checks what it shows and how
 * its call and message buttons behave. It then opens the preview of an item the seller has removed
 * and checks that the preview closes.
 */
package com.dormevio.zhiyue.android.order.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends PlaceSupport {

	@Test
	public void previewShowsItemOwnerAndFieldsAndBlocksDeletedItem() throws Exception {
		ZhiyueApi seller = seller();
		String itemId = publish(seller, "1", "周末包场", "").getItemId();
		app().getZhiyueModel().startup();

		OrderPlacePreviewActivity preview = openPreview(itemId, "1");
		assertEquals("周末包场", ((TextView) preview.findViewById(R.id.text_order_item_title)).getText().toString());
		assertEquals("老王", ((TextView) preview.findViewById(R.id.text_owner_name)).getText().toString());
		assertEquals("13900000000", ((TextView) preview.findViewById(R.id.text_owner_phone)).getText().toString());
		ViewGroup rows = (ViewGroup) preview.findViewById(R.id.lay_preview_buyer);
		// There are two rows, one per FIELDS entry, in that order.
		assertEquals(2, rows.getChildCount());
		assertEquals("手机", ((TextView) rows.getChildAt(1).findViewById(R.id.text_field_title)).getText().toString());

		ShadowActivity shadow = shadowOf(preview);
		click(preview, R.id.btn_call);
		Intent dial = shadow.getNextStartedActivity();
		// Calling needs no sign-in and opens the dialer with the owner's number.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000000", dial.getDataString());
		// message: the anonymous customer signs in first, then the SMS opens
		click(preview, R.id.btn_message);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(VipLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The message button asks for a login first, and the SMS intent starts only after a
		// success result is delivered.
		shadow.receiveResult(login.intent, VipLoginActivity.RESULT_LOGIN_SUCCESS, null);
		assertEquals("smsto:13900000000", shadow.getNextStartedActivity().getDataString());

		String deletedId = publish(seller, "1", "已下架", "").getItemId();
		// The seller removes the item before the customer opens it.
		seller.removeOrderItem(deletedId);
		OrderPlacePreviewActivity gone = openPreview(deletedId, "1");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button of the shown dialog closes the preview once the looper runs the
		// click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gone.isFinishing());
	}
}
