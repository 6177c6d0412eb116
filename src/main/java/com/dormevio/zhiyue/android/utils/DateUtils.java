/*
 * Turns epoch milliseconds into a date-and-time text for display, in the device's default time
 * zone.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Formats a time in milliseconds as "yyyy-MM-dd HH:mm". A time of 0 or less (no time, such as
	 * the -1 of a new item) gives an empty string.
	 */
	public static String format(long millis) {
		if (millis <= 0) {
			return "";
		}
		// A new formatter is made on every call, because SimpleDateFormat keeps state and must not
		// be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
