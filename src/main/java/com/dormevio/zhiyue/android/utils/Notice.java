/*
 * Shows short toasts from a text or from a string resource.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages as toasts, shown through the application context so they outlive the activity.
 */
public class Notice {

	public static void notice(Context context, String msg) {
		Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void notice(Context context, int resId) {
		// The resource is looked up through the given context, and the toast is then shown like a
		// plain text.
		notice(context, context.getString(resId));
	}
}
