/*
 * Asks the wrapped activity to reload its menu, but only when that activity is an
 * AbstractMenuActivity, and for any other activity reload does nothing. MenuAction calls it after
 * a successful login.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.navigation.AbstractMenuActivity;

/**
 * 登录等改变了用户之后，让菜单界面重新显示用户和栏目
 */
public class Reloader {

	private final Activity activity;

	public Reloader(Activity activity) {
		this.activity = activity;
	}

	public void reload() {
		if (activity instanceof AbstractMenuActivity) {
			((AbstractMenuActivity) activity).reloadMenu();
		}
	}
}
