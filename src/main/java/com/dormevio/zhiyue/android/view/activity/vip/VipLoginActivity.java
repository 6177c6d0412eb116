/*
 * Shows a one-field login screen and runs the model's login with the trimmed name on a background
 * AsyncTask. It finishes with RESULT_LOGIN_SUCCESS only when login threw nothing. The caller opens
 * it through startForResult and checks that code in onActivityResult. While the request runs, the
 * button is disabled and the header spinner is shown, so a second tap cannot start a parallel
 * login.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * 登录：输入用户名，在后台登录，成功后以结果码 1 结束
 */
public class VipLoginActivity extends ZhiyueActivity {

	/**
	 * Value passed to setResult on success; leaving with the back button gives the platform
	 * default RESULT_CANCELED instead.
	 */
	public static final int RESULT_LOGIN_SUCCESS = 1;

	EditText textName;
	Button btnLogin;
	View headerProgress;

	public static void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, VipLoginActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_login);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.btn_login);
		headerProgress = findViewById(R.id.header_progress);
		textName = (EditText) findViewById(R.id.text_login_name);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(textName.getText().toString().trim());
			}
		});
	}

	private void login(String name) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		new AsyncTask<String, Void, Exception>() {
			@Override
			protected void onPreExecute() {
				btnLogin.setEnabled(false);
				headerProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Exception doInBackground(String... names) {
				try {
					// Any exception is returned instead of thrown so onPostExecute, on the UI
					// thread, can show its message; a null return means success.
					application.getZhiyueModel().login(names[0]);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception e) {
				headerProgress.setVisibility(View.GONE);
				btnLogin.setEnabled(true);
				if (e != null) {
					notice(getString(R.string.vip_login_fail) + ":" + e.getMessage());
					return;
				}
				setResult(RESULT_LOGIN_SUCCESS);
				finish();
			}
		}.execute(name);
	}
}
