package com.dormevio.zhiyue.android;

import android.content.Context;

/**
 * The app configuration, read from values/config.xml: the app type, the navigation type and the
 * block type of the cube navigation choose which start screen opens.
 */
public class AppParams {

	public enum AppType {
		MEDIA, VIP, PORTAL, MOMMY
	}

	public enum NavType {
		FIX, CUBE, MENU
	}

	public enum NavBlockType {
		NORMAL, VERTICAL, HORIZONTAL
	}

	AppType appType;
	NavType navType;
	NavBlockType blockType;
	String appChName;

	public AppParams(Context context) {
		appType = AppType.valueOf(context.getString(R.string.app_type));
		navType = NavType.valueOf(context.getString(R.string.nav_type));
		blockType = NavBlockType.valueOf(context.getString(R.string.block_type));
		appChName = context.getString(R.string.app_ch_name);
	}

	public AppType getAppType() {
		return appType;
	}

	public NavType getNavType() {
		return navType;
	}

	public NavBlockType getBlockType() {
		return blockType;
	}

	public String getAppChName() {
		return appChName;
	}
}
