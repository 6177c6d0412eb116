/*
 * Shows or hides the soft keyboard for a view. It can also set a focus listener on an input so
 * that the keyboard hides when focus leaves it.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers.
 */
public class ViewUtils {

	/**
	 * Hides the soft keyboard of the view's window, or shows it for the view when hide is false.
	 */
	public static void hideSoftInputMode(View view, Context context, boolean hide) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide) {
			// Hiding works through the window token, so it works whichever view in that window has
			// focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			// showSoftInput only takes effect when the view can take input, usually once it has
			// focus.
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * Hides the soft keyboard when the input loses focus.
	 */
	public static void setViewHideSoftInputModeOnCancel(EditText editText, final Activity activity) {
		// This replaces any focus listener already set on the input, because a view keeps only
		// one.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The activity is used only as the context for getting the input manager.
					hideSoftInputMode(v, activity, true);
				}
			}
		});
	}
}
