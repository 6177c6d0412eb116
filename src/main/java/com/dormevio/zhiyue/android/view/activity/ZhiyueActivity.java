package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Base of the app's activities: getActivity() for inner classes and toast notices.
 */
public abstract class ZhiyueActivity extends Activity {

	public Activity getActivity() {
		return this;
	}

	public void notice(String msg) {
		Notice.notice(this, msg);
	}

	public void notice(int resId) {
		Notice.notice(this, resId);
	}
}
