/*
 * Splash screen that runs the model's startup off the UI thread, then opens the main screen and
 * closes itself. The background task returns its exception instead of throwing it, so
 * onPostExecute handles both outcomes: success sets the application's startup flag, failure shows
 * the reason, and either way the main screen is started.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

/**
 * 启动界面：在后台取用户、栏目和应用资源，然后打开配置的主界面并结束。
 * 启动失败时提示一下，仍然打开主界面（主界面会再取应用资源）。
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				// Catching here keeps a failed startup from crashing the background thread, so the
				// hand-over always happens.
				try {
					application.getZhiyueModel().startup();
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				if (e == null) {
					application.setAppStartupSuccess(true);
				} else {
					// Notice shows the toast through the application context, so it stays on
					// screen after finish().
					Notice.notice(LauncherActivity.this, getString(R.string.launcher_startup_fail) + ":" + e.getMessage());
				}
				MainActivityFactory.superStart(LauncherActivity.this, application, null, null, null);
				// finish() takes the launcher off the back stack, so going back from the main
				// screen does not return here.
				finish();
			}
		}.execute();
	}
}
