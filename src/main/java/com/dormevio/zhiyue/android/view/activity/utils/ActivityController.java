/*
 * Subclasses receive the host's lifecycle calls through these methods and look up views only
 * inside root, so ids are resolved within the controller's own part of the layout. onPause is the
 * only step with a default, which does nothing; every other step must be written by each subclass.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面的一部分，长在宿主 Activity 的 root 视图里；宿主把生命周期转给它
 */
public abstract class ActivityController {

	protected Activity activity;
	protected ViewGroup root;

	public ActivityController(Activity activity, ViewGroup root) {
		this.activity = activity;
		this.root = root;
	}

	public View findViewById(int id) {
		return root.findViewById(id);
	}

	public Activity getActivity() {
		return activity;
	}

	public abstract boolean onCreate(Bundle savedInstanceState, Object data);

	public abstract boolean isCreated();

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onResume(Object data, boolean isCreated);

	/**
	 * 宿主暂停时调用；子类在这里停下自己的动作
	 */
	public void onPause() {
	}

	public abstract void finish();

	public abstract void onDestroy();

	public abstract void onSaveInstanceState(Bundle outState);
}
