/*
 * Uses the main_frame layout and puts the name from getAppChName into the header title. Subclasses
 * that add nothing, such as MommyActivity, show the same screen.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

/**
 * 门户应用的首页（只显示应用名）
 */
public class AppSquareActivity extends ZhiyueActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		((TextView) findViewById(R.id.text_header_title)).setText(((ZhiyueApplication) getApplication()).getAppChName());
	}
}
