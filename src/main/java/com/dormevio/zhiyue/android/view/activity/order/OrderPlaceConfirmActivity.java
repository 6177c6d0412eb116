/*
 * Shows the details a user is about to submit for an order and places the order when Confirm is
 * pressed. startForResult puts the order id, revision, name and owner name into string extras. It
 * stores the field definitions in the shared ZhiyueBundle under a numeric id and passes the
 * entered key-value map as a serializable extra. onCreate reads all of these back, lists each
 * filled-in field and wires Confirm to doPlace, which sends the id, revision and map through
 * OrderAsyncTask.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrderPlaceConfirmActivity extends FrameActivity {

	static final String ITEM_ID = "ITEM_ID";
	static final String ITEM_REV = "ITEM_REV";
	static final String ITEM_NAME = "ITEM_NAME";
	static final String OWNER_NAME = "OWNER_NAME";
	static final String ITEM_LIST = "ITEM_LIST";
	static final String KV = "KV";

	public static void startForResult(Activity activity, String orderItemId,
			String rev, String orderName, String ownerName,
			List<OrderFieldMeta> fields, TreeMap<String, String> kv,
			int requestCode) {

		Intent intent = new Intent(activity, OrderPlaceConfirmActivity.class);

		intent.putExtra(ITEM_ID, orderItemId);
		intent.putExtra(ITEM_REV, rev);
		intent.putExtra(ITEM_NAME, orderName);
		intent.putExtra(OWNER_NAME, ownerName);

		// 忽略可序列化的对象
		long id = ZhiyueBundle.getInstance().put(fields);
		// Only the numeric key goes into the intent; onCreate must fetch the list from
		// ZhiyueBundle with this same id.
		intent.putExtra(ITEM_LIST, id);
		intent.putExtra(KV, kv);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_place_confirm);

		super.initSlidingMenu();

		menu.setTouchModeAbove(0);

		// setting owner name
		((TextView) findViewById(R.id.owner_name_value))
				.setText(getIntent().getStringExtra(OWNER_NAME));

		// setting order name
		((TextView) findViewById(R.id.text_order_name)).setText(getIntent()
				.getStringExtra(ITEM_NAME));

		((TextView) findViewById(R.id.text_create_time)).setText(String.format(
				getString(R.string.order_place_time),
				DateUtils.format(System.currentTimeMillis())));

		// insert fields information
		@SuppressWarnings("unchecked")
		final Map<String, String> kv = (Map<String, String>) getIntent()
				.getSerializableExtra(KV);

		// 忽略可序列化的对象
		long id = getIntent().getLongExtra(ITEM_LIST, 0);
		// The field list is looked up again by the id stored in startForResult; if the extra is
		// missing, the id read is 0.
		List<OrderFieldMeta> fields = (List<OrderFieldMeta>) ZhiyueBundle
				.getInstance().peek(id);
		// The fields give the display order and the titles, and kv gives the values, keyed by
		// field name.
		setUserInfo(fields, kv);

		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The id and revision are read from the intent at click time, while kv is
						// the map captured when the screen was built.
						doPlace(getIntent().getStringExtra(ITEM_ID),
								getIntent().getStringExtra(ITEM_REV), kv);
					}
				});
	}

	/* header menu bar */

	public void btnActionHeaderLeft(View target) {
		finish();
	};

	private void doPlace(String orderItemId, String rev,
			Map<String, String> kv) {

		new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel()).placeOrder(orderItemId, rev, kv,
				new OrderAsyncTask.OrderOrderCallback() {

					@Override
					public void onBegin() {

						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						// Confirm stays disabled while the order is placed, so it is placed once.
						findViewById(R.id.btn_confirm).setEnabled(false);
					}

					@Override
					public void handle(Exception ex, OrderOrderMeta result) {

						findViewById(R.id.header_progress).setVisibility(
								View.GONE);

						if (ex == null) {
							notice(R.string.order_place_success);

							// 下单成功，通知之前的请求页面
							setResult(RESULT_OK);
							finish();

						} else {
							notice(getString(R.string.order_place_failed) + ":"
									+ ex.getMessage());
							// Confirm is enabled again after a failure and the screen stays open,
							// so the user can retry.
							findViewById(R.id.btn_confirm).setEnabled(true);
						}
					}
				});
	}

	/**
	 * Only fields with a non-blank value are shown, in the order of fields, with a separator line
	 * between rows but none before the first. For example, fields a, b and c where b is blank give
	 * rows a and c with one line between them.
	 */
	private void setUserInfo(List<OrderFieldMeta> fields,
			Map<String, String> userInfo) {

		Boolean first = true;

		for (OrderFieldMeta orderFieldMeta : fields) {

			String name = orderFieldMeta.getName();
			String title = orderFieldMeta.getTitle();
			String value = userInfo.get(name);

			if (StringUtils.isNotBlank(value)) {

				if (!first) {
					insertLine();
				}

				insertKV(title, value);
				first = false;
			}
		}

	}

	private void insertKV(String k, String v) {

		// Each row is inflated with no parent and added to my_info_root, so rows appear in the
		// order they are inserted.
		View item = getLayoutInflater().inflate(
				R.layout.name_value_item, null);

		((TextView) item.findViewById(R.id.name)).setText(k + ":");
		((TextView) item.findViewById(R.id.value)).setText(v);
		((LinearLayout) findViewById(R.id.my_info_root)).addView(item);
	};

	private void insertLine() {

		View line = getLayoutInflater().inflate(
				R.layout.group_line_item, null);
		((LinearLayout) findViewById(R.id.my_info_root)).addView(line);
	};
}
