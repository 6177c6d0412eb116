/*
 * Starts the camera or the gallery for a result and turns the answer into local image files with
 * their EXIF rotation. takePicture records the target path in cameraFilePath, and onActivityResult
 * reads it later, so the same controller must receive the result. Gallery picks are copied into
 * the app image directory, so every entry carries a plain file path. Callers must skip the null
 * entries.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture with the camera (into a file in the app image directory) or picks pictures from
 * the gallery, with the given request codes, and turns the answer into LocalImgInfo entries (a
 * null entry for a picture that could not be read).
 */
public class PictureDialogController {

	Activity activity;
	SystemManagers systemManagers;
	int takePictureFlag;
	int peekPictureFlag;
	/**
	 * Set by takePicture and read when the camera answers; null before any picture is taken.
	 */
	String cameraFilePath;

	public PictureDialogController(Activity activity, SystemManagers systemManagers, int takePictureFlag,
			int peekPictureFlag) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.takePictureFlag = takePictureFlag;
		this.peekPictureFlag = peekPictureFlag;
	}

	public void takePicture() {
		// The time in the name gives each shot its own file.
		File file = new File(systemManagers.getAppImageDir(), "camera-" + System.currentTimeMillis() + ".jpg");
		cameraFilePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
		// in the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, takePictureFlag);
	}

	public void peekPicture(boolean multiSelect) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (multiSelect) {
			// EXTRA_ALLOW_MULTIPLE is only a hint; a picker that ignores it returns a single
			// picture through getData.
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		activity.startActivityForResult(intent, peekPictureFlag);
	}

	/**
	 * The pictures of a camera or gallery answer; null for other request codes and for a cancel.
	 */
	public List<LocalImgInfo> onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked before the request code, so a cancelled answer to any request
		// gives null.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		List<LocalImgInfo> result = new ArrayList<LocalImgInfo>();
		if (requestCode == takePictureFlag) {
			// An empty or missing file means the camera wrote nothing, and gives a list with one
			// null entry.
			if (cameraFilePath != null && new File(cameraFilePath).length() > 0) {
				result.add(new LocalImgInfo(cameraFilePath, readRotate(cameraFilePath)));
			} else {
				result.add(null);
			}
			return result;
		}
		if (requestCode == peekPictureFlag) {
			// No data gives one null entry rather than an empty list.
			if (data == null) {
				result.add(null);
			} else if (data.getClipData() != null) {
				ClipData clipData = data.getClipData();
				for (int i = 0; i < clipData.getItemCount(); i++) {
					result.add(copyToLocal(clipData.getItemAt(i).getUri()));
				}
			} else {
				result.add(copyToLocal(data.getData()));
			}
			return result;
		}
		return null;
	}

	/**
	 * Copies the picked picture into the app image directory, so it can be read by path.
	 */
	LocalImgInfo copyToLocal(Uri uri) {
		if (uri == null) {
			return null;
		}
		File file = new File(systemManagers.getAppImageDir(), "pick-" + System.currentTimeMillis() + "-"
				+ Math.abs(uri.hashCode()) + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at the end; the loop copies up to 8 KB at a time.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					// Each stream closes in its own finally, so both close even when the copy
					// fails.
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
		String path = file.getAbsolutePath();
		// The rotation is read from the copy, since the EXIF data is part of the file's bytes.
		return new LocalImgInfo(path, readRotate(path));
	}

	/**
	 * The rotation in degrees that the picture's EXIF orientation asks for.
	 */
	static int readRotate(String path) {
		try {
			// A picture without the tag counts as normal and gives 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and other orientations give 0, so only plain rotations are reported.
			default:
				return 0;
			}
		} catch (Exception e) {
			// A file whose EXIF data cannot be read also gives 0.
			return 0;
		}
	}
}
