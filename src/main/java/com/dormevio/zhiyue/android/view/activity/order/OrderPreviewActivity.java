/*
 * Previews an order assembled on an earlier screen and submits it, either as a new order or as an
 * update. onCreate reads the order texts, owner contact, selected field names, image and clip from
 * the intent. A blank orderItemId means creation, with createTime set to now and updateTime -1;
 * otherwise it is an update, keeping the stored createTime with updateTime set to now.
 * initActivityView requests the order type's default fields. DefaultsCallback keeps the selected
 * ones, renders the preview and only then wires the confirm button. UpdateOrderCallback disables
 * that button during a request, offers a retry on failure and returns RESULT_OK on success.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivity extends FrameActivity {

	ImageDraftImpl imageDraft;

	// constant 
	String orderItemId;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	String orderTypeId;
	String orderTypeName;
	String orderTitle;
	String orderMemo;
	
	String clipId;
	
	// dynamic
	String imageId;
	
	long createTime;
	long updateTime;

	/**
	 * Field names chosen earlier; they are only names, so the matching OrderFieldMeta objects are
	 * filled into selectedOrderFieldMetas from the type's defaults.
	 */
	ArrayList<String> selectedFields;
	ArrayList<OrderFieldMeta> selectedOrderFieldMetas;

	OrderAsyncTask orderAsyncTask;
	Button btnConfirm;

	public void btnActionHeaderLeft(View view) {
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
		// The nickname comes from the model's current user, not from the intent.
		ownerNickName = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser().getName();
		ownerPhone = OrderPreviewActivityFactory.getOwnerPhone(intent);
		ownerAddress = OrderPreviewActivityFactory.getOwnerAddress(intent);
		ownerMemo = OrderPreviewActivityFactory.getOwnerMemo(intent);

		selectedFields = OrderPreviewActivityFactory.getSelectedFields(intent);
		
		// The confirm label tells creation from update, using the same blank-id test that submit
		// applies.
		if (StringUtils.isBlank(orderItemId)) {
			createTime = System.currentTimeMillis();
			updateTime = -1;
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_confirm_publish);
		} else {
			createTime = OrderPreviewActivityFactory.getCreateTime(intent);
			updateTime = System.currentTimeMillis();
			((Button) findViewById(R.id.btn_confirm)).setText(R.string.order_save);
		}

		selectedOrderFieldMetas = new ArrayList<OrderFieldMeta>();

		if (OrderPreviewActivityFactory.hasImageDraft(intent)) {
			imageDraft = OrderPreviewActivityFactory.getImageDraft(intent);
		} else {
			imageDraft = null;
		}

		// An explicit image id extra wins. Otherwise the path of a non-local draft is used as the
		// id, and a local draft or no draft gives "", which routes the preview and update through
		// the draft.
		if (OrderPreviewActivityFactory.hasImageId(intent)) {
			imageId = OrderPreviewActivityFactory.getImageId(intent);
		} else {
			imageId = imageDraft != null && !imageDraft.isLocal() ? imageDraft.getPath() : "";
		}
		
		clipId = OrderPreviewActivityFactory.getClipId(intent);
		
		initActivityView();
	}

	private void initActivityView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		this.orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());		
		// With a blank type id the defaults are never requested, so no preview is drawn and the
		// confirm button never gets a listener.
		if(StringUtils.isBlank(orderTypeId)){
			return ;			
		}
		this.orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
	}

	/**
	 * A blank orderItemId creates a new order with the draft image. Otherwise the existing order
	 * is updated with imageId when it is non-blank (image already uploaded). Failing that, the
	 * draft is sent, and it may be null when there is no picture.
	 */
	private void submit() {// 创建订单
		if (StringUtils.isBlank(orderItemId)) {
			// 此时submit一定是创建简单订单
			orderAsyncTask.defineSimpleOrder(orderTypeId, ownerName, ownerPhone, 
					null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
					imageDraft, "", clipId, new UpdateOrderCallback());
		} else {
			// orderItemId存在, 说明需要更新一个已有的订单
			// 如果imageId非空，则说明只需要更新输入的文本. 否则需要根据图片是否上传来确定更新已上传图片还是待上传图片.
			// 此时的orderTypeId此时是已有的
			if (StringUtils.isNotBlank(imageId)) {
				// 已上传图片
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, 
						null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas,
						orderTitle, orderMemo, orderItemId, imageId, "", clipId, new UpdateOrderCallback());
			} else {
				// imageId为空的情况下. 可能+图片没有改变，+新更改了图片
				orderAsyncTask.updateSimpleOrder(orderTypeId, ownerName, ownerPhone, 
						null, null, ownerAddress, ownerMemo, selectedOrderFieldMetas, orderTitle, orderMemo,
						orderItemId, imageDraft, "", clipId, new UpdateOrderCallback());
			}

		}
	}

	private void initActivityBtn() {
		// Wired only once the defaults have arrived, so submit always sends a filtered
		// selectedOrderFieldMetas.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	/**
	 * The retry button resubmits with the same fields; the confirm button has already been
	 * re-enabled by the failure handler.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
				getString(R.string.action_fail_retry), getString(R.string.action_retry),
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View button) {
						submit();
					}
				});
	}

	private void stopRefresh() {

	}

	class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {

		@Override
		public void handle(Exception e, OrderDefaultsMeta result) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			if (e != null) {
				notice("获取订单默认字段失败:" + e.getMessage());
			} else {
				List<OrderFieldMeta> orderFieldMetas = result.getFields();
				OrderFieldMeta orderFieldMeta;

				// filter for selected.
				for (int i = 0; i < orderFieldMetas.size(); i++) {
					// Matches keep the order of the defaults list, not the order of
					// selectedFields; names not found among the defaults are dropped.
					orderFieldMeta = orderFieldMetas.get(i);// Field
					if (selectedFields.contains(orderFieldMeta.getName())) {
						selectedOrderFieldMetas.add(orderFieldMeta);
					}
				}

				// get clipName from appClips.				
				String clipName = ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips().getClipName(clipId);
				
				OrderPreviewViewController orderPreviewViewController = new OrderPreviewViewController(getActivity(),
						((ZhiyueApplication) getApplication()).createScopedImageFetcher(), true, false, true, false,
						false, false, false, 0);
				
				orderPreviewViewController.initView(orderTitle, orderMemo, createTime, updateTime, clipName, ownerName,
						ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo, selectedOrderFieldMetas, null);
									
				// Image precedence: an uploaded id first, then the local draft, and an empty id
				// hides the picture frame.
				if (StringUtils.isNotBlank(imageId)) {// 已上传的图片
					orderPreviewViewController.initImageView(imageId);
				} else if (imageDraft != null) {// 本地草稿图片
					orderPreviewViewController.initImageView(imageDraft);
				} else {// 没有图片, 也没有照过照
					orderPreviewViewController.initImageView("");
				}

				// 初始化按钮
				initActivityBtn();

			}

		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

	}

	class UpdateOrderCallback implements OrderAsyncTask.OrderItemCallback {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Disabled while the request runs, so a second tap cannot submit twice; only a failure
			// re-enables it, since success finishes the activity.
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
				// Status 0 gets the order-created message, while any other status or a null item
				// gets the generic success message.
				if (orderItemMeta != null && orderItemMeta.getStatus() == 0) {
					notice(R.string.order_create_success);
				} else {
					notice(R.string.action_success);
				}
				// A caller that started this screen for a result receives RESULT_OK.
				setResult(RESULT_OK);
				finish();	
			}
		}
	}
}
