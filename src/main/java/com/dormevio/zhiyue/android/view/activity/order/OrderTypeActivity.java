/*
 * Shows the list of order types and lets the user open the orders of one type. The types are
 * fetched asynchronously, with the header spinner shown during the request. The list is filled
 * through the package's OrderTypeAdapter, whose rows run a version check before opening
 * OrderListActivity. On an error or an empty result, a notice is shown and the list stays empty.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;

public class OrderTypeActivity extends FrameActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, OrderTypeActivity.class);
		context.startActivity(intent);
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_order_type_list);

		super.initSlidingMenu(false);

		((TextView)findViewById(R.id.text_header_title)).setText(R.string.order_type_header_title);
		ListView listView = (ListView) findViewById(R.id.list_type);
		// Uses the top-level OrderTypeAdapter, not the publish screen's nested one, so a tap leads
		// to OrderListActivity rather than the edit screen.
		final OrderTypeAdapter adapter = new OrderTypeAdapter(new ArrayList(0), 
				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
		listView.setAdapter(adapter);

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderTypeMetas orderTypeMetas) {
				// The spinner is hidden first, so it clears on every outcome.
				findViewById(R.id.header_progress).setVisibility(View.GONE);

				if (e != null) {
					// The exception message is appended directly to the action_fail text.
					notice(getString(R.string.action_fail) + e.getMessage());
					return;
				}
				// A null or empty result shows only the action_fail notice and keeps the initial
				// empty list.
				if (orderTypeMetas == null || orderTypeMetas.size() == 0) {
					notice(R.string.action_fail);
					return;
				}

				adapter.setList(orderTypeMetas.getItems());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
