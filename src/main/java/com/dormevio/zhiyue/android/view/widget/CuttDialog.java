/*
 * Builds and shows app-styled two-button dialogs from one layout: a title that hides itself when
 * blank, a message, a confirm button with caller-given text and a cancel button. Both buttons
 * dismiss the dialog, but only confirm runs the callback, after dismissal. The delete dialog is
 * the confirm dialog with the app's delete label on its button. Either factory returns a dialog
 * that is already showing.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * App-styled confirm and delete dialogs. The factories build and show the dialog; the callback
 * runs on the confirm button only, the cancel button just closes it.
 */
public class CuttDialog {

	public interface ConfirmCallback {
		void onClick(View v);
	}

	public static Dialog createConfirmDialog(Activity activity, LayoutInflater inflater, String title,
			String message, String buttonText, final ConfirmCallback callback) {
		final Dialog dialog = new Dialog(activity);
		// Drops the window title so only the layout's own title view shows, and this has to come
		// before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.cutt_dialog, null);

		TextView textTitle = (TextView) view.findViewById(R.id.cutt_dialog_title);
		// A title that StringUtils.isBlank accepts hides the title view instead of leaving an
		// empty line.
		if (StringUtils.isBlank(title)) {
			textTitle.setVisibility(View.GONE);
		} else {
			textTitle.setText(title);
		}
		((TextView) view.findViewById(R.id.cutt_dialog_message)).setText(message);

		Button confirm = (Button) view.findViewById(R.id.cutt_dialog_confirm);
		confirm.setText(buttonText);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the callback, so a callback that opens another dialog or
				// finishes the activity does so with this one already closed.
				dialog.dismiss();
				// With a null callback, confirm only closes the dialog, just as cancel does.
				if (callback != null) {
					callback.onClick(v);
				}
			}
		});
		view.findViewById(R.id.cutt_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	public static Dialog createDeleteDialog(Activity activity, LayoutInflater inflater, String title,
			String message, ConfirmCallback callback) {
		return createConfirmDialog(activity, inflater, title, message,
				activity.getString(R.string.btn_delete), callback);
	}
}
