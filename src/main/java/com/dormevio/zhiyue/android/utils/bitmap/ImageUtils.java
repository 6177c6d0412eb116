/*
 * Caps a drawing width at the image's own width.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

public class ImageUtils {

	/**
	 * The side to draw an image at: the wanted width, or the bitmap's own width when it is
	 * narrower, so a small image is not blown up.
	 */
	public static int getImageDrawWidth(int needWidth, int bitmapWidth) {
		return Math.min(needWidth, bitmapWidth);
	}
}
