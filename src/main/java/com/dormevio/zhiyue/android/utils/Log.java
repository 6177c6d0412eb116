/*
 * Passes debug and error logging on to the platform logger.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * Logging wrapper over android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		// A throwable without a message is logged as the text "null" together with its stack
		// trace.
		android.util.Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
