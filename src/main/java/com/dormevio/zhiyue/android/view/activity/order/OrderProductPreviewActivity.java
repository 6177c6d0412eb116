/*
 * Previews an order definition before it is published or saved. onCreate reads the draft values
 * from the Intent through OrderPreviewActivityFactory, picks create mode or edit mode from the
 * item id, and chooses an image source. initActivityView requests the default fields for the order
 * type; DefaultsCallback keeps those named in selectedFields, draws the preview and only then
 * wires the confirm button. submit sends a define call or one of two update calls, and
 * UpdateOrderCallback either returns RESULT_OK or offers a retry dialog.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderProductPreviewActivity extends FrameActivity {

	String orderItemId;

	/*
	 * Bundle params
	 */
	String orderTypeId;
	String orderTypeName;
	String orderTitle;
	String orderMemo;

	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	List<OrderProductMeta> orderProductMetas;

	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;
	ArrayList<String> selectedFields;
	long createTime;
	long updateTime;
	ImageDraftImpl imageDraft;
	String imageId;
	String clipId;

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_preview);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = getIntent();
		orderItemId = OrderPreviewActivityFactory.getOrderItemId(intent);
		orderTypeId = OrderPreviewActivityFactory.getOrderTypeId(intent);
		orderTypeName = OrderPreviewActivityFactory.getOrderTypeName(intent);
		orderTitle = OrderPreviewActivityFactory.getOrderTitle(intent);
		orderMemo = OrderPreviewActivityFactory.getOrderMemo(intent);

		ownerName = OrderPreviewActivityFactory.getOwnerName(intent);
		// The nickname comes from the logged-in user in the model, not from the Intent.
		ownerNickName = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);
		selectedFields = OrderPreviewActivityFactory
				.getSelectedFields(intent);
		createTime = OrderPreviewActivityFactory
				.getCreateTime(intent);
		// A blank item id means a new order: created now, updateTime -1 for no update, button
		// labelled publish. Otherwise the original create time is kept, the update is stamped now,
		// and the button reads save.
		if (StringUtils.isBlank(orderItemId)) {
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm))
					.setText(R.string.order_confirm_publish);
		} else {
			createTime = OrderPreviewActivityFactory
					.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm))
					.setText(R.string.order_save);
		}
		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		} else {
			imageDraft = null;
		}

		// Image precedence: an explicit image id, then the path of a draft that is not local, else
		// an empty string.
		if (OrderPreviewActivityFactory.hasImageId(intent)) {
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		} else if (imageDraft != null && !imageDraft.isLocal()) {
			imageId = imageDraft.getPath();
		} else {
			imageId = "";
		}

		clipId = OrderPreviewActivityFactory.getClipId(intent);

		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
				.getZhiyueModel();
		// Products come from the model's product manager, not from the Intent.
		orderProductMetas = zhiyueModel.getOrderManagers()
				.getOrderProductManager().getItems();

		initActivityView();
	}

	Button btnConfirm;

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// The same task object serves the defaults request here and every later submit.
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel());

		// With a blank type id no defaults are requested, so the preview is not drawn and the
		// confirm button gets no listener.
		if (!StringUtils.isBlank(orderTypeId)) {
			orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
		}
	}

	OrderAsyncTask orderAsyncTask;

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {

		@Override
		public void handle(Exception e, OrderDefaultsMeta orderDefaultsMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				notice("获取订单默认字段失败:" + e.getMessage());
			} else {
				List<OrderFieldMeta> defaultFields = orderDefaultsMeta
						.getFields();
				for (int i = 0; i < defaultFields.size(); i++) {
					OrderFieldMeta item = defaultFields.get(i);
					// Keeps default fields in their returned order if their name was selected; for
					// example, defaults [name, phone, address] with selected [phone] give [phone].
					if (selectedFields.contains(item.getName())) {
						selectedOrderFieldMetas.add(item);
					}
				}
				String clipName = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getAppClips().getClipName(clipId);
				OrderPreviewViewController orderPreviewViewController = new OrderPreviewViewController(
						getActivity(),((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false,
						true, true, false, false, false, false, 0);
				orderPreviewViewController.initView(orderTitle, orderMemo,
						createTime, updateTime, clipName,ownerName,
						ownerName, ownerNickName, ownerPhone, ownerAddress,
						ownerMemo, orderProductMetas);
				// Rendering uses the image id first, then the draft, and otherwise passes an empty
				// string.
				if (StringUtils.isNotBlank(imageId)) {
					orderPreviewViewController.initImageView(imageId);
				} else if (imageDraft != null) {
					orderPreviewViewController.initImageView(imageDraft);
				} else {
					orderPreviewViewController.initImageView("");
				}
				// The listener is attached only after defaults load successfully, so submit always
				// sees the filtered field list.
				initActivityBtn();
			}
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

	}

	private void initActivityBtn() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	/**
	 * New orders go through defineSimpleOrder with the draft. Edits pass imageId when it is set
	 * and the draft otherwise, and every call passes the two nulls after the phone.
	 */
	private void submit() {
		if (StringUtils.isBlank(orderItemId)) {
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName,	ownerPhone, null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas,	orderTitle, orderMemo,
					imageDraft,
					OrderAsyncTask.productsToString(orderProductMetas),
					clipId, new UpdateOrderCallback());
		} else if (StringUtils.isNotBlank(imageId)) {
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,ownerPhone,	null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas,
					orderTitle, orderMemo,
					orderItemId,
					imageId,
					OrderAsyncTask.productsToString(orderProductMetas),
					clipId, new UpdateOrderCallback());
		} else {
			orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName,ownerPhone,	null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas,
					orderTitle, orderMemo,
					orderItemId,
					imageDraft,
					OrderAsyncTask.productsToString(orderProductMetas),
					clipId, new UpdateOrderCallback());
		}
	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Confirm stays disabled while the request runs and is enabled again only on failure.
			btnConfirm.setEnabled(false);
		}

		@Override
		public void handle(Exception e, OrderItemMeta orderItemMeta) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			if (e != null) {
				notice(getString(R.string.action_fail) + ":" + e.getMessage());
				btnConfirm.setEnabled(true);
				onPostFail();
			} else {
				// A returned item with status 0 gets the creation message; a null item or any
				// other status gets the generic success message.
				if (orderItemMeta != null && orderItemMeta.getStatus() == 0) {
					notice(R.string.order_create_success);
				} else {
					notice(R.string.action_success);
				}

				setResult(Activity.RESULT_OK);
				finish();
			}

		}

	}

	/**
	 * Retry calls submit again with the same fields, which creates a fresh UpdateOrderCallback.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(
				getActivity(),
				getLayoutInflater(),
				getString(R.string.action_fail),getString(R.string.action_fail_retry),
				getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}
}
