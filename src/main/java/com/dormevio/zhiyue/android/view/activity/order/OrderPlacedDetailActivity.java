/*
 * The order id and type arrive as intent extras set by startForResult. onCreate asks the task for
 * the order, and when it arrives setData fills the fixed views and appends rows to two containers.
 * Those rows are added, not replaced, so every call of setData would add them again. doConfirm
 * disables the button while its request runs. On success it ends the screen with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Shows one placed order, or one received order for type "0": title, state, time, the buyer's
 * data and the products with their counts. A received order that is not confirmed yet can be
 * confirmed here; the screen then returns RESULT_OK.
 */
public class OrderPlacedDetailActivity extends FrameActivity {

	/**
	 * Extra keys shared by startForResult and onCreate.
	 */
	static final String ORDER_ID = "ORDER_ID";
	static final String TYPE = "TYPE";

	String orderId;
	String type;
	OrderAsyncTask orderAsyncTask;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void startForResult(Activity activity, String orderId, String type, int requestCode) {
		Intent intent = new Intent(activity, OrderPlacedDetailActivity.class);
		intent.putExtra(ORDER_ID, orderId);
		intent.putExtra(TYPE, type);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_placed_detail);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_detail);

		orderId = getIntent().getStringExtra(ORDER_ID);
		type = getIntent().getStringExtra(TYPE);
		// Also passed by setProducts to OrderPreviewProductView.showProduct for the product
		// pictures.
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.getPlacedOrder(type, orderId, new OrderAsyncTask.OrderOrderCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderOrderMeta result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					// On failure only a notice is shown; the views keep the layout's contents and
					// no retry is offered.
					notice(getString(R.string.order_get_failed) + ":" + e.getMessage());
				} else {
					setData(result);
				}
			}
		});
	}

	private void setData(OrderOrderMeta order) {
		((TextView) findViewById(R.id.text_order_name)).setText(order.getTitle());
		TextView textState = (TextView) findViewById(R.id.text_order_state);
		// Status 0 counts as unconfirmed and any other value as confirmed; the same test decides
		// below whether the confirm button appears.
		if (order.getStatus() == 0) {
			textState.setText(R.string.order_state_unconfirm);
			textState.setTextColor(Color.parseColor("#ffE74C3C"));
		} else {
			textState.setText(R.string.order_state_confirmed);
			textState.setTextColor(Color.parseColor("#ff2ECC71"));
		}
		((TextView) findViewById(R.id.text_create_time)).setText(String.format(
				getString(R.string.order_placed_time), DateUtils.format(order.getCreateTime())));

		setBuyerData(order);
		setProducts(order.getProducts(), order.getProductNums());

		View btnConfirm = findViewById(R.id.btn_confirm);
		// The type test belongs to OrderPlacedListActivity; both it and status 0 must hold for the
		// button to show.
		if (OrderPlacedListActivity.isReceivedOrder(type) && order.getStatus() == 0) {
			btnConfirm.setVisibility(View.VISIBLE);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doConfirm();
				}
			});
		} else {
			btnConfirm.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows follow the item's fields, labelled by title; without the item's fields the data keys
	 * are the labels. Blank values are left out.
	 */
	private void setBuyerData(OrderOrderMeta order) {
		Map<String, String> data = order.getData();
		if (data == null) {
			return;
		}
		// The item's fields give the row order and the labels; keys in data that no field names
		// are not shown on this path.
		if (order.getItem() != null && order.getItem().getFields() != null) {
			for (OrderFieldMeta field : order.getItem().getFields()) {
				insertKV(field.getTitle(), data.get(field.getName()));
			}
		} else {
			// Without field metadata the map's own iteration order decides the row order.
			for (Map.Entry<String, String> entry : data.entrySet()) {
				insertKV(entry.getKey(), entry.getValue());
			}
		}
	}

	private void insertKV(String name, String value) {
		if (StringUtils.isBlank(value)) {
			return;
		}
		// Inflated without a parent, so the layout_ attributes of the row's root are not applied
		// before addView.
		View item = getLayoutInflater().inflate(R.layout.name_value_item, null);
		((TextView) item.findViewById(R.id.name)).setText(name + ":");
		((TextView) item.findViewById(R.id.value)).setText(value);
		((LinearLayout) findViewById(R.id.my_info_root)).addView(item);
	}

	/**
	 * products and nums go in the same order.
	 */
	private void setProducts(List<OrderProductMeta> products, List<Integer> nums) {
		if (products == null) {
			return;
		}
		LinearLayout layProducts = (LinearLayout) findViewById(R.id.lay_order_products);
		// 75dp in pixels, used as both the width and the height of each picture request.
		int needWidth = DensityUtil.dp2px(this, 75);
		// nums is indexed by the product's position, so it needs at least as many entries as
		// products.
		for (int i = 0; i < products.size(); i++) {
			View row = getLayoutInflater().inflate(R.layout.order_product_place_confirm_item, layProducts, false);
			OrderPreviewProductView.showProduct(row, products.get(i), imageFetcher, needWidth);
			((TextView) row.findViewById(R.id.text_product_count)).setText(String.valueOf(nums.get(i)));
			layProducts.addView(row);
		}
	}

	private void doConfirm() {
		orderAsyncTask.confirmOrder(orderId, new OrderAsyncTask.OrderOrderCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				// Disabled while the request runs, so a second tap cannot send another confirm;
				// the failure branch enables it again.
				findViewById(R.id.btn_confirm).setEnabled(false);
			}

			@Override
			public void handle(Exception e, OrderOrderMeta result) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e == null) {
					notice(R.string.order_placed_confirm_success);
					// setResult comes before finish so the caller's onActivityResult receives
					// RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					findViewById(R.id.btn_confirm).setEnabled(true);
					notice(getString(R.string.order_placed_confirm_failed) + ":" + e.getMessage());
				}
			}
		});
	}
}
