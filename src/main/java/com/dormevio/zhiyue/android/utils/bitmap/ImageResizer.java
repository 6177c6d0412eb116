/*
 * Decodes image files at reduced size and rotates bitmaps, so that local pictures load without
 * holding every full-size pixel. Decoding runs in two passes: the first reads only the bounds,
 * calculateInSampleSize picks a power-of-two factor from them, and the second pass decodes with
 * that factor.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageResizer {

	/**
	 * Decodes the file down-sampled by a power of two so that it stays at least reqWidth x
	 * reqHeight. Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A size of 0 or less means no size was asked, so the full resolution is kept.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles the factor while the next halving still meets both sides. Example: 4000x3000
		// asked at 1000x700 goes to 2 (2000x1500), then to 4 (1000x750), and stops because 500x375
		// is too small. Failed bounds (-1) stop the loop at 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Returns the bitmap rotated by degrees: the same instance for no rotation, a new bitmap
	 * otherwise, null when there is no memory for it.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Any multiple of 360, such as 0 or -360, needs no new bitmap.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		try {
			// The last argument filters while rotating to smooth the edges; the original bitmap is
			// left as it is.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
