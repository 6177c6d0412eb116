/*
 * Shows a read-only preview of one order item and lets the user choose it. The type and item ids
 * come from the intent through OrderPreviewActivityFactory. The item is looked up first in the
 * order list manager, and if it is not there it is fetched with OrderAsyncTask. Once data is
 * present, setData fills the controller and turns the delete button into a select action that
 * returns the item id with RESULT_OK. The header back button finishes without setting a result.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class OrderSelectPreviewActivity extends FrameActivity {
	public static final String ITEM_ID = "ITEM_ID";
	OrderItemMeta meta;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		final OrderPreviewViewController controller = new OrderPreviewViewController(
				getActivity(), ((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), true, false, true, false, false, false, false, 0);
		meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers()
				.getOrderDefinedListManager().findOrderItem(OrderPreviewActivityFactory.getOrderTypeId(getIntent()),
						OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		// On a miss, the empty view is shown first and the fetch fills it in later. Either way,
		// setData runs exactly once on success.
		if (meta == null) {
			controller.initEmptyView();
			loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		} else
			setData(controller, meta);

	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	private void loadMeta(final OrderPreviewViewController controller, String itemId) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
				.getOrderInfo(itemId, new OrderAsyncTask.OrderItemCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta message) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// A fetch has three outcomes: a non-null item without an exception is
						// shown; a null item without an exception gives a generic network notice;
						// an exception adds its message to that notice. Both failures leave the
						// empty view on screen.
						if (e == null && message != null) {
							meta = message;
							setData(controller, meta);
							return;
						}

						if (e == null) {
							notice(getString(R.string.error_network_connection_fail));
							return;
						}

						notice(getString(R.string.error_network_connection_fail) + ":" + e.getMessage());
					}
				});
	}

	/**
	 * Reads the owner and the owner's user without null checks, so the meta must carry both.
	 */
	private void setData(final OrderPreviewViewController controller, final OrderItemMeta meta) {
		String clipName = meta.getClipName();
		controller.initView(meta.getTitle(), meta.getMemo(), meta.getCreateTime(), meta.getUpdateTime(), clipName,
				meta.getOwner().getUser().getUserId(), meta.getOwner().getName(), meta.getOwner().getUser().getName(),
				meta.getOwner().getTel(), meta.getOwner().getAddress(), meta.getOwner().getMemo(), meta.getFields(),
				null);
		controller.initImageView(meta.getImageId());
		((Button) findViewById(R.id.btn_delete)).setText(R.string.tougao_order_delete);
		findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent data = new Intent();
				// Returns the id of the meta passed to setData under ITEM_ID, the same key string
				// OrderSelectActivity uses.
				data.putExtra(ITEM_ID, meta.getItemId());
				getActivity().setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
