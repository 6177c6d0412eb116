/*
 * Shows a preview of one order item, loaded asynchronously by item id, and leads the user on to a
 * confirmation screen. onCreate reads the order type from the intent, builds an
 * OrderPreviewViewController set up for products or for other types, and starts loadMeta. When the
 * item arrives, setData fills the controller and wires the confirm or buy button. That button
 * requires a non-anonymous user; otherwise it goes through a login screen whose result re-enters
 * doConfirm via onActivityResult. The controller, meta and orderTypeId fields carry state across
 * these steps, and a successful confirmation finishes this screen.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderPlacePreviewActivity extends FrameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		this.initSlidingMenu();
		this.menu.setTouchModeAbove(0);

		TextView header = (TextView) this.findViewById(R.id.text_header_title);
		header.setText(R.string.order_detail);

		Button confirmBtn = (Button) this.findViewById(R.id.btn_confirm);
		confirmBtn.setText(R.string.btn_next);

		orderTypeId = OrderPreviewActivityFactory
				.getOrderTypeId(getIntent());
		// Only the product type gets the second flag set. Every other type id, reservation
		// included, falls to the first.
		if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			controller = new OrderPreviewViewController(getActivity(),
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher(), false, true, false,
					true, true, true, true, 2);
		} else {
			controller = new OrderPreviewViewController(getActivity(),
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher(), true, false, false,
					true, true, true, false, 2);
		}
		// Prepared before loadMeta starts, so the controller has its empty state while the request
		// is running.
		controller.initEmptyView();
		loadMeta(controller,
				OrderPreviewActivityFactory.getOrderItemId(getIntent()));
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login resumes the confirm step; a cancelled login leaves the preview
		// open.
		if (requestCode == REQUEST_LOGIN_FOR_CONFIRM && resultCode == VipLoginActivity.RESULT_LOGIN_SUCCESS) {
			doConfirm();
		} else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			controller.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CONFIRM && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	private void loadMeta(final OrderPreviewViewController controller,
			final String orderItemId) {
		OrderAsyncTask asyncTask = new OrderAsyncTask(
				((ZhiyueApplication) this.getApplication()).getZhiyueModel());
		// onBegin shows the header progress indicator and handle hides it again, on success or
		// failure alike.
		asyncTask.getOrderInfo(orderItemId,
				new OrderAsyncTask.OrderItemCallback() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderItemMeta meta) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// A result counts only with no exception and a non-null meta. A null meta
						// with no exception gets the plain network message; an exception appends
						// its message after a colon.
						if (e == null && meta != null) {
							OrderPlacePreviewActivity.this.meta = meta;
							// Status -1 is handled as a deleted item. meta is still stored, but
							// setData is skipped, so no button gets a listener and the dialog's OK
							// is the way out.
							if (OrderPlacePreviewActivity.this.meta.getStatus() == -1) {
								AlertDialog orderDeletedDialog =
										createOrderDeletedDialog();
								orderDeletedDialog.setCanceledOnTouchOutside(false);
								orderDeletedDialog.show();
							} else {
								setData(controller, OrderPlacePreviewActivity.this.meta);
							}
						} else {
							if (e == null) {
								OrderPlacePreviewActivity.this
										.notice(getString(R.string.error_network_connection_fail));
							} else {
								OrderPlacePreviewActivity.this.notice(getString(R.string.error_network_connection_fail) + ":"
														+ e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Builds the deleted-order alert; its single OK button dismisses the dialog and then finishes
	 * the activity.
	 */
	private AlertDialog createOrderDeletedDialog() {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.order_deleted_fail)
				.setMessage(R.string.order_deleted_fail_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
		return builder.create();
	}

	private void setData(final OrderPreviewViewController controller, OrderItemMeta meta) {
		String clipName = meta.getClipName();

		// Reservation items pass their field list and data map, while product items pass their
		// product list. Any other type returns here, so no image is set and no button is wired.
		if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {
			controller.initView(

			meta.getTitle(), meta.getMemo(), meta.getCreateTime(),
					meta.getUpdateTime(), clipName, meta.getOwner().getUser()
							.getUserId(), meta.getOwner().getName(), meta
							.getOwner().getUser().getName(), meta.getOwner()
							.getTel(), meta.getOwner().getAddress(), meta
							.getOwner().getMemo(),

					meta.getFields(), meta.getDataMap());

		} else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			controller.initView(

			meta.getTitle(), meta.getMemo(), meta.getCreateTime(),
					meta.getUpdateTime(), clipName, meta.getOwner().getUser()
							.getUserId(), meta.getOwner().getName(), meta
							.getOwner().getUser().getName(), meta.getOwner()
							.getTel(), meta.getOwner().getAddress(), meta
							.getOwner().getMemo(),

					meta.getProducts());
		} else {
			return;
		}
		controller.initImageView(meta.getImageId());

		// The user is read from the model at click time, so a login completed after setData is
		// seen on the next click.
		View.OnClickListener confirmBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = ((ZhiyueApplication) OrderPlacePreviewActivity.this
						.getApplication()).getZhiyueModel().getUser();
				if (user == null || user.isAnonymous()) {
					CuttDialog.createConfirmDialog(getActivity(),
							getLayoutInflater(),
							getString(R.string.ask_login),
							getString(R.string.action_ask_login),
							getString(R.string.btn_login),
							new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View view) {
									// onActivityResult routes a successful login back into
									// doConfirm.
									VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN_FOR_CONFIRM);
								}
							});
				} else {
					doConfirm();
				}
			}
		};

		// Reservation binds btn_confirm and product binds btn_buy; the same listener serves both.
		if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {
			findViewById(R.id.btn_confirm).setOnClickListener(
					confirmBtnClickListener);
		} else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {
			findViewById(R.id.btn_buy).setOnClickListener(
					confirmBtnClickListener);
		}
	}

	private void doConfirm() {
		Set<String> unfinishedFields = controller
				.getUnfinishedFields();

		// Checks run in order: required fields first, then the mobile number, and user input is
		// collected only once both pass.
		if (unfinishedFields.size() > 0) {
			notice(R.string.not_fill_required_field);
		} else if (!controller.checkIsMobileNumber()) {
			notice(R.string.order_mobile_number_invalid);
		} else {

			// Both branches pass REQUEST_CONFIRM, so onActivityResult can close this screen once
			// either confirm activity returns RESULT_OK.
			TreeMap<String, String> userData = controller.getUserInput();

			if (orderTypeId.equals(OrderTypeMeta.RESERVATION)) {
				OrderPlaceConfirmActivity.startForResult(getActivity(),
						meta.getItemId(), meta.getRev(), meta.getTitle(), meta
								.getOwner().getName(), meta.getFields(),
						userData, REQUEST_CONFIRM);

			} else if (orderTypeId.equals(OrderTypeMeta.PRODUCT)) {

				TreeMap<String, OrderPreviewProductView.ShopCartItem> cartItems = controller
						.getShopCartProductInfo();

				// A product order must have at least one cart entry; a null cart is treated the
				// same as an empty one.
				if (cartItems == null || cartItems.isEmpty()) {
					notice(R.string.order_none_product_selected_fail);
				} else {
					OrderProductPlaceConfirmActivity.startForResult(
							getActivity(), meta.getItemId(), meta.getRev(),
							meta.getTitle(), meta.getOwner().getName(),
							meta.getFields(), meta.getDataMap(), cartItems, REQUEST_CONFIRM);
				}
			}
		}
	}

	/**
	 * Re-keys user values from field name to field title and drops blank values. For example, a
	 * field named "tel" titled "Phone" with tagValues {"tel": "123"} gives {"Phone": "123"}. When
	 * two fields share a title, the later field's value overwrites the earlier one.
	 */
	private TreeMap<String, String> genUserInfoByTitle(
			List<OrderFieldMeta> fieldMetas, Map<String, String> tagValues) {
		TreeMap<String, String> userInfo = new TreeMap<String, String>();
		for (OrderFieldMeta field : fieldMetas) {
			String fieldName = field.getName();
			String fieldTitle = field.getTitle();
			String fieldValue = tagValues.get(fieldName);
			if (StringUtils.isNotBlank(fieldValue)) {
				userInfo.put(fieldTitle, fieldValue);
			}
		}
		return userInfo;
	}

	/**
	 * Created in onCreate and used by every later step. meta stays null until loadMeta's callback
	 * stores a result.
	 */
	OrderPreviewViewController controller;
	OrderItemMeta meta;
	String orderTypeId;
	/**
	 * Three distinct codes: REQUEST_CONFIRM for the confirm activities, and one for each login
	 * purpose, so onActivityResult can tell their results apart.
	 */
	protected static final int REQUEST_CONFIRM = 0;
	protected static final int REQUEST_LOGIN_FOR_CONFIRM = 1;
	protected static final int REQUEST_LOGIN_FOR_CHATTING = 2;
}
