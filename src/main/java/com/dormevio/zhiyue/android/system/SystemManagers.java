package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device and system services: the app image directory, the usable frame height, display metrics
 * and resource dimensions.
 */
public class SystemManagers {

	Context context;

	public SystemManagers(Context context) {
		this.context = context;
	}

	/**
	 * The directory for camera pictures and crops; created when missing.
	 */
	public File getAppImageDir() {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "images");
		dir.mkdirs();
		return dir;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * The screen height less the status bar.
	 */
	public int getUserFrameHeight() {
		int statusBar = 0;
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			statusBar = context.getResources().getDimensionPixelSize(id);
		}
		return getDisplayMetrics().heightPixels - statusBar;
	}

	public int getDimensionPixelSize(int dimenResId) {
		return context.getResources().getDimensionPixelSize(dimenResId);
	}
}
