/*
 * Shows one order in read-only form and offers to modify or delete it. onCreate reads the order
 * type, item id and type name from the intent through OrderPreviewActivityFactory. It builds an
 * OrderPreviewViewController whose flags depend on whether the type is PRODUCT, then looks the
 * order up in the defined-list manager. A cached hit is shown at once; otherwise an empty view is
 * drawn and the order is fetched asynchronously, then shown by setData. A successful edit or
 * delete sets RESULT_OK and closes the screen, so the caller learns that the order changed.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderListPreviewActivity extends FrameActivity {

	/**
	 * The order being shown. It is set from the cache in onCreate or from the server in loadMeta,
	 * and stays null until one of them succeeds.
	 */
	OrderItemMeta meta;
	String orderTypeId;
	String orderTypeName;

	public static final String ITEM_ID = "ITEM_ID";

	/**
	 * Request code for the edit screen. onActivityResult does not check it: any RESULT_OK from a
	 * child closes this screen.
	 */
	static final int REQUEST_UPDATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_preview);

		super.initSlidingMenu();

		menu.setTouchModeAbove(0);

		orderTypeId = OrderPreviewActivityFactory
				.getOrderTypeId(getIntent());

		OrderPreviewViewController controller = null;

		// type "2": product order
		if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {

			// The two constructions differ only in the first two boolean arguments, which are
			// swapped between product orders and all other types.
			controller = new OrderPreviewViewController(getActivity(),
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher(), false, true, true, false,
					false, false, false, 0);

		} else {

			controller = new OrderPreviewViewController(getActivity(),
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher(), true, false, true, false,
					false, false, false, 0);
		}

		orderTypeName = OrderPreviewActivityFactory
				.getOrderTypeName(getIntent());

		// The order is looked up among those the defined-list manager already holds, by type id
		// and item id, so no network call is made when it is found.
		meta = ((ZhiyueApplication) getApplication())
				.getZhiyueModel()
				.getOrderManagers()
				.getOrderDefinedListManager()
				.findOrderItem(
						OrderPreviewActivityFactory.getOrderTypeId(getIntent()),
						OrderPreviewActivityFactory.getOrderItemId(getIntent()));

		if (meta == null) {
			// An empty layout is drawn first so the screen is not blank while loading; loadMeta
			// fills it through setData once the fetch succeeds.
			controller.initEmptyView();
			loadMeta(controller,
					OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		} else {
			setData(controller, meta);
		}
	}

	/* process result which from deep */

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Success from the editor is passed on and the screen closes, so the preview does not keep
		// showing the order as it was before the edit.
		if (resultCode == RESULT_OK) {

			setResult(RESULT_OK);
			finish();
		}
	}

	/* header menu bar */

	public void btnActionHeaderLeft(View target) {
		finish();
	};

	private void loadMeta(final OrderPreviewViewController controller,
			String itemId) {

		new OrderAsyncTask(((ZhiyueApplication) this.getApplication())
				.getZhiyueModel()).getOrderInfo(itemId,
				new OrderAsyncTask.OrderItemCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, OrderItemMeta result) {

						findViewById(R.id.header_progress).setVisibility(
								View.GONE);

						// There are three outcomes. An exception shows the server-data error with
						// its message. A null result without an exception shows the network error.
						// Only a non-null result with no exception is stored and displayed.
						if (ex != null || result == null) {
							if (ex == null) {

								notice(getString(R.string.error_network_connection_fail));

							} else {

								notice(getString(R.string.error_server_return_data_fail)
										+ ":" + ex.getMessage());
							}
						} else {
							meta = result;

							setData(controller, meta);
						}
					}
				});
	};

	private void deleteItem(OrderItemMeta orderItemMeta) {

		// The removal uses the order's own type and id, not the values from the intent.
		new OrderAsyncTask(((ZhiyueApplication) getApplication())
				.getZhiyueModel()).removeOrderInfo(orderItemMeta.getType(),
				orderItemMeta.getItemId(), new OrderAsyncTask.ActionCallback() {

					@Override
					public void onBegin() {

						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception ex, ActionMessage result) {

						findViewById(R.id.header_progress).setVisibility(
								View.GONE);

						if (ex != null) {
							notice(getString(R.string.error_server_return_data_fail)
									+ ":" + ex.getMessage());

						} else {
							notice(R.string.action_success);
							// RESULT_OK tells the caller the order is gone. On failure the screen
							// stays open, so the user can try again.
							setResult(RESULT_OK);
							finish();
						}
					}
				});
	}

	private void setData(final OrderPreviewViewController controller,
			final OrderItemMeta orderItemMeta) {

		String clipName = orderItemMeta.getClipName();
		// Only RESERVATION and PRODUCT orders are rendered. Reservation orders pass their custom
		// fields plus a trailing null, and product orders pass their product list. Any other type
		// returns before the image and the modify and delete buttons are set up.
		if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {

			controller.initView(orderItemMeta.getTitle(),
					orderItemMeta.getMemo(), orderItemMeta.getCreateTime(),
					orderItemMeta.getUpdateTime(),
					clipName, orderItemMeta
							.getOwner().getUser().getUserId(), orderItemMeta
							.getOwner().getName(), orderItemMeta.getOwner()
							.getUser().getName(), orderItemMeta.getOwner()
							.getTel(), orderItemMeta.getOwner().getAddress(),
					orderItemMeta.getOwner().getMemo(),
					orderItemMeta.getFields(), null);

		} else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			controller.initView(orderItemMeta.getTitle(),
					orderItemMeta.getMemo(), orderItemMeta.getCreateTime(),
					orderItemMeta.getUpdateTime(),
					clipName, orderItemMeta
							.getOwner().getUser().getUserId(), orderItemMeta
							.getOwner().getName(), orderItemMeta.getOwner()
							.getUser().getName(), orderItemMeta.getOwner()
							.getTel(), orderItemMeta.getOwner().getAddress(),
					orderItemMeta.getOwner().getMemo(),
					orderItemMeta.getProducts());
		} else {

			return;
		}

		controller.initImageView(orderItemMeta.getImageId());

		findViewById(R.id.lay_btn_confirm).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_confirm))
				.setText(R.string.order_modify);
		findViewById(R.id.btn_confirm).setBackgroundResource(R.drawable.shape_radius_black);
		findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);

		findViewById(R.id.btn_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The edit uses the order's own item id and type with REQUEST_UPDATE; an
						// editor result of RESULT_OK then reaches onActivityResult above.
						OrderDetailEditActivity.start(getActivity(), orderItemMeta
								.getItemId(), orderItemMeta.getType(),
								orderTypeName, REQUEST_UPDATE);
					}
				});
		findViewById(R.id.btn_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The order is deleted only after the user confirms in a dialog that shows
						// the order's title.
						CuttDialog.createDeleteDialog(getActivity(),
								getLayoutInflater(),
								getString(R.string.ask_order_delete),
								orderItemMeta.getTitle(),
								new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										deleteItem(orderItemMeta);
									}

								});
					}
				});
	}
}
