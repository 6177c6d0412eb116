/*
 * Converts density-independent pixels to device pixels.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp to pixels, rounded.
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds up at half: 3dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dp * density + 0.5f);
	}
}
