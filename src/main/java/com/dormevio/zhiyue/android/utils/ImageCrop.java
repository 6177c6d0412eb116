/*
 * Builds a crop intent and starts it for a result. The answer comes back to the activity's
 * onActivityResult under requestCode, and the cropped JPEG is found in the file at dst.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the system crop activity for a result; the crop is written to dst.
 */
public class ImageCrop {

	public static final String ACTION_CROP = "com.android.camera.action.CROP";

	public static void cropImageUri(Activity activity, Uri src, Uri dst, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		// The aspect is given as outputX:outputY, so the crop frame always has the shape of the
		// output.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false the bitmap is not put into the result intent, whose size is
		// limited; the caller reads the file at dst instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
