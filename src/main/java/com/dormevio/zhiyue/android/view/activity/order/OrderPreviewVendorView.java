/*
 * initView fills the four text views and wires the two buttons. The phone it receives is kept in
 * ownerPhone, which the dial and SMS intents read when tapped. An anonymous user's tap on the
 * message button starts sign-in for a result. The host activity must pass its onActivityResult on
 * to this view so the SMS still opens after a successful sign-in. ACTION_DIAL only opens the
 * dialer; no call is placed.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;

/**
 * The order owner's contact block in the activity's order_preview layout. With canCall a button
 * dials the owner's phone; with canMessage a button opens an SMS to it, signing in first (with
 * requestCodeLoginForChatting) when the user is anonymous.
 */
public class OrderPreviewVendorView {
	Activity activity;
	boolean canMessage;
	boolean canCall;
	/**
	 * Must differ from the host's other request codes, so onActivityResult reacts only to this
	 * sign-in.
	 */
	int requestCodeLoginForChatting;
	/**
	 * Read at tap time, so a later initView with a new number changes what both buttons use.
	 */
	String ownerPhone;

	public OrderPreviewVendorView(Activity activity, boolean canMessage, boolean canCall,
			int requestCodeLoginForChatting) {
		this.activity = activity;
		this.canMessage = canMessage;
		this.canCall = canCall;
		this.requestCodeLoginForChatting = requestCodeLoginForChatting;
	}

	public void initView(String ownerId, String ownerName, String ownerNickName, String ownerPhone,
			String ownerAddress, String ownerMemo) {
		this.ownerPhone = ownerPhone;
		((TextView) activity.findViewById(R.id.text_owner_name)).setText(ownerName);
		((TextView) activity.findViewById(R.id.text_owner_phone)).setText(ownerPhone);
		((TextView) activity.findViewById(R.id.text_owner_address)).setText(ownerAddress);
		((TextView) activity.findViewById(R.id.text_owner_memo)).setText(ownerMemo);

		View btnCall = activity.findViewById(R.id.btn_call);
		if (canCall) {
			btnCall.setVisibility(View.VISIBLE);
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + OrderPreviewVendorView.this.ownerPhone)));
				}
			});
		} else {
			btnCall.setVisibility(View.GONE);
		}

		View btnMessage = activity.findViewById(R.id.btn_message);
		if (canMessage) {
			btnMessage.setVisibility(View.VISIBLE);
			btnMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();
					// A null user is handled like an anonymous one, so sign-in comes before the
					// SMS.
					if (user == null || user.isAnonymous()) {
						VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
					} else {
						sendMessage();
					}
				}
			});
		} else {
			btnMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * A successful sign-in started by the message button goes on to the SMS.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the login-success result must match; any other result does
		// nothing.
		if (requestCode == requestCodeLoginForChatting && resultCode == VipLoginActivity.RESULT_LOGIN_SUCCESS) {
			sendMessage();
		}
	}

	private void sendMessage() {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the owner; nothing
		// is sent by itself.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + ownerPhone)));
	}
}
