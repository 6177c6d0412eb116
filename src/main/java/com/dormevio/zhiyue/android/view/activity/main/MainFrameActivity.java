/*
 * Main screen that shows the column name from a MainMeta and saves that meta with the instance
 * state, so a recreated activity shows the same column.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

/**
 * 栏目主界面（只显示栏目名）：meta 从 Intent 或保存的状态里读
 */
public class MainFrameActivity extends ZhiyueActivity {

	MainMeta meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		// The saved state is passed along with the Intent, so MainActivityFactory can restore the
		// meta written in onSaveInstanceState.
		meta = MainActivityFactory.readMeta(this, savedInstanceState, (ZhiyueApplication) getApplication());
		((TextView) findViewById(R.id.text_header_title)).setText(meta.getName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This matches the readMeta call in onCreate, which reads the same bundle back.
		MainActivityFactory.onSaveInstanceState(meta, outState);
	}
}
