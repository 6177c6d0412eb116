/*
 * Shows a two-item dialog and passes the choice to a PictureDialogController, which starts the
 * camera or the gallery. The answer arrives in the activity's onActivityResult, and the
 * controller's onActivityResult turns it into pictures.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;

/**
 * The "take a picture / pick from the gallery" chooser; hands the choice to the controller.
 */
public class PictureDialogBuilder {

	Activity activity;
	PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	/**
	 * Shows the chooser. multiSelect lets the gallery return several pictures; the system pickers
	 * take no limit or preselection, so maxCount and currentPaths are not used.
	 */
	public void show(final boolean multiSelect, int maxCount, ArrayList<String> currentPaths) {
		// The order of the items fixes the meaning of which in onClick: 0 takes a picture, 1 picks
		// one.
		CharSequence[] items = { activity.getString(R.string.picture_take), activity.getString(R.string.picture_peek) };
		new AlertDialog.Builder(activity).setTitle(R.string.picture_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any index other than 0 picks from the gallery; the dialog has only two
						// items.
						if (which == 0) {
							controller.takePicture();
						} else {
							controller.peekPicture(multiSelect);
						}
					}
				}).show();
	}
}
