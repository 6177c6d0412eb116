/*
 * Base activity with small helpers shared by the app's screens.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Base of the app's activities: getActivity() for inner classes, toast notices and the shared
 * header's back button (android:onClick="btnActionHeaderLeft").
 */
public abstract class ZhiyueActivity extends Activity {

	/**
	 * Lets anonymous inner classes reach the activity without writing the outer-class this form.
	 */
	public Activity getActivity() {
		return this;
	}

	public void notice(String msg) {
		Notice.notice(this, msg);
	}

	public void notice(int resId) {
		Notice.notice(this, resId);
	}

	public void btnActionHeaderLeft(View view) {
		// The back button only closes this screen, and the screen below it in the stack shows
		// again.
		finish();
	}
}
