/*
 * Builds the intents that open the order preview screens and reads their extras back on the
 * receiving side. Launches that pass only ids (the list, select and place-order previews) put
 * HasExtra false. The two full-form start overloads fill every field through setIntentBase, which
 * puts HasExtra true. The product overload does not carry its products in the intent; it hands
 * them to the application's order product manager before launching, so they travel outside the
 * intent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.order.OrderListPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductPreviewActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderSelectPreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderPreviewActivityFactory {

	/**
	 * Extra key names whose values differ in case style, for example "ClipId" against
	 * "orderItemId", so keys should always be taken from these constants rather than retyped.
	 */
	static final String ClipId = "ClipId";

	static final String ImageDraft = "ImageDraft";

	static final String Products = "Products";

	static final String ImageId = "ImageId";

	/**
	 * False when only ids were sent and true when setIntentBase filled the whole form, which lets
	 * the receiver tell the two kinds of launch apart.
	 */
	static final String HasExtra = "HasExtra";

	/**
	 * Stored as a long; getCreateTime returns -1 when it is absent.
	 */
	static final String CreateTime = "CreateTime";

	static final String OrderItemId = "orderItemId";

	static final String SelectedFields = "selectedFields";

	static final String OrderTitle = "orderTitle";

	static final String OrderMemo = "orderMemo";

	static final String OwnerName = "ownerName";

	static final String OwnerPhone = "ownerPhone";

	static final String OwnerAddress = "ownerAddress";

	static final String OwnerMemo = "ownerMemo";

	static final String OrderTypeId = "orderTypeId";

	static final String OrderTypeName = "orderTypeName";

	/**
	 * Opens OrderListPreviewActivity for a result with only the type id, type name and item id.
	 */
	public static void startForList(Activity from, String orderItemType, String orderTypeName, String orderItemId, int requestCode) {
		Intent intent = new Intent(from, OrderListPreviewActivity.class);

		intent.putExtra(OrderPreviewActivityFactory.OrderTypeId, orderItemType);
		intent.putExtra(OrderPreviewActivityFactory.OrderTypeName, orderTypeName);
		intent.putExtra(OrderPreviewActivityFactory.OrderItemId, orderItemId);
		intent.putExtra(HasExtra, false);

		from.startActivityForResult(intent, requestCode);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}
	/**
	 * Like startForList, but opens OrderSelectPreviewActivity and sends no type name.
	 */
	public static void startForTougao(Activity from, String orderItemType, String orderItemId, int requestCode) {
		Intent intent = new Intent(from, OrderSelectPreviewActivity.class);
		intent.putExtra(OrderPreviewActivityFactory.OrderTypeId, orderItemType);
		intent.putExtra(OrderPreviewActivityFactory.OrderItemId, orderItemId);
		intent.putExtra(HasExtra, false);
		from.startActivityForResult(intent, requestCode);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}
	/**
	 * Not started for a result; when buildIntent rejects the type id, nothing happens, not even
	 * the transition.
	 */
	public static void start(Activity from, String orderItemId,String orderTypeId) {
		Intent intent = buildIntent(from, orderItemId, orderTypeId);
		if (intent == null)
			return;
		from.startActivity(intent);
		from.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	/**
	 * Type ids are compared as strings; only "1" and "2" select the place-order preview, and any
	 * other type gives null. ArticleActivityFactory calls this for articles that have a sell item.
	 */
	public static Intent buildIntent(Context from, String orderItemId,String orderTypeId) {
		Class<?> cls = null;

		// Both accepted types share OrderPlacePreviewActivity, so a new order type needs its own
		// check here or callers receive null.
		if (StringUtils.equals(orderTypeId, OrderTypeMeta.RESERVATION)|| StringUtils.equals(orderTypeId, OrderTypeMeta.PRODUCT)) {
			cls = OrderPlacePreviewActivity.class;
		}
		if (cls == null)
			return null;
		Intent intent = new Intent(from, cls);
		intent.putExtra(OrderPreviewActivityFactory.OrderItemId, orderItemId);
		intent.putExtra(OrderPreviewActivityFactory.OrderTypeId, orderTypeId);
		intent.putExtra(HasExtra, false);
 
		return intent;
	}

	/**
	 * Full-form launch of OrderPreviewActivity for a result. Here clipId comes before
	 * draftCreateTime, while setIntentBase takes createTime before clipId, so the call below swaps
	 * the order.
	 */
	public static boolean start(Activity context, String orderItemId,String orderTypeId,String orderTypeName, String orderTitle,
			String orderMemo, String ownerName, String ownerPhone, String ownerAddress,
			String ownerMemo, ArrayList<String> selectedFields,ImageDraftImpl imageDraft,String clipId,long draftCreateTime,
			 int requestCode) {
		Intent intent = new Intent(context, OrderPreviewActivity.class);
		setIntentBase(intent, orderItemId,orderTypeId, orderTypeName, orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress, ownerMemo, selectedFields, imageDraft, draftCreateTime, clipId);
		if (intent == null)
			return false;
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_right_in,R.anim.fade_out);
		return true;
	}

	/**
	 * Same form plus a product list, opening OrderProductPreviewActivity instead.
	 */
	public static boolean start(Activity context, String orderItemId,String orderTypeId, String orderTypeName, String orderTitle,
			String orderMemo, String ownerName, String ownerPhone, String ownerAddress,
			String ownerMemo,ArrayList<String> selectedFields,ImageDraftImpl imageDraft,String clipId, long draftCreateTime,
	 List<OrderProductMeta> products,int requestCode) {

		Intent intent = new Intent(context, OrderProductPreviewActivity.class);
		setIntentBase(intent,orderItemId,orderTypeId, orderTypeName, orderTitle, orderMemo, ownerName, ownerPhone, ownerAddress, ownerMemo, selectedFields, imageDraft, draftCreateTime, clipId);
		// The cast requires the running Application to be a ZhiyueApplication. The products are
		// handed to the shared order product manager before the launch rather than being put into
		// the intent.
		ZhiyueApplication application = (ZhiyueApplication)context.getApplication();
		application.getZhiyueModel().getOrderManagers().getOrderProductManager().setItems(products);
		if (intent == null)
			return false;
		context.startActivityForResult(intent, requestCode);
		context.overridePendingTransition(R.anim.push_right_in,R.anim.fade_out);
		return true;
	}

	/**
	 * Reports only whether the key is present, whatever its value.
	 */
	public static boolean hasImageId(Intent intent) {
		return intent.hasExtra(ImageId);
	}

	public static String getImageId(Intent intent) {
		return intent.getStringExtra(ImageId);
	}

	public static boolean hasImageDraft(Intent intent) {
		return intent.hasExtra(ImageDraft);
	}

	/**
	 * Casts the serializable extra; returns null when the key is absent.
	 */
	public static ImageDraftImpl getImageDraft(Intent intent) {
		return (ImageDraftImpl) intent.getSerializableExtra(ImageDraft);
	}

	public static String getClipId(Intent intent) {
		return intent.getStringExtra(ClipId);
	}


	public static String getOrderItemId(Intent intent) {
		return intent.getStringExtra(OrderItemId);
	}
	public static String getOrderTypeId(Intent intent) {
		return intent.getStringExtra(OrderTypeId);
	}
	public static String getOrderTypeName(Intent intent) {
		return intent.getStringExtra(OrderTypeName);
	}

	public static String getOrderTitle(Intent intent) {
		return intent.getStringExtra(OrderTitle);
	}

	public static String getOrderMemo(Intent intent) {
		return intent.getStringExtra(OrderMemo);
	}

	public static String getOwnerName(Intent intent) {
		return intent.getStringExtra(OwnerName);
	}

	public static String getOwnerPhone(Intent intent) {
		return intent.getStringExtra(OwnerPhone);
	}

	public static String getOwnerAddress(Intent intent) {
		return intent.getStringExtra(OwnerAddress);
	}

	public static String getOwnerMemo(Intent intent) {
		return intent.getStringExtra(OwnerMemo);
	}

	public static long getCreateTime(Intent intent) {
		return intent.getLongExtra(CreateTime, -1);
	}

	/**
	 * Returns null when the extra is absent, like the string getters above.
	 */
	public static ArrayList<String> getSelectedFields(Intent intent) {
		return intent.getStringArrayListExtra(SelectedFields);
	}

	/**
	 * Writes the same keys that the getters read and forces HasExtra to true. Null strings or a
	 * null list are stored as null extras rather than skipped, so the has-checks still see the
	 * key.
	 */
	private static  void setIntentBase(Intent intent,String orderItemId,String orderTypeId, String orderTypeName, String orderTitle, String orderMemo, String ownerName, String ownerPhone, String ownerAddress,
			String ownerMemo,ArrayList<String> selectedFields,ImageDraftImpl imageDraft,long createTime,String clipId) {
		intent.putExtra(OrderPreviewActivityFactory.OrderItemId, orderItemId);
		intent.putExtra(OrderPreviewActivityFactory.OrderTypeId, orderTypeId);
		intent.putExtra(HasExtra, true);

		intent.putExtra(OrderPreviewActivityFactory.OrderTypeName, orderTypeName);
		intent.putExtra(OrderPreviewActivityFactory.OrderTitle, orderTitle);
		intent.putExtra(OrderPreviewActivityFactory.OrderMemo, orderMemo);
		intent.putExtra(OrderPreviewActivityFactory.OwnerName, ownerName);
		intent.putExtra(OrderPreviewActivityFactory.OwnerPhone, ownerPhone);
		intent.putExtra(OrderPreviewActivityFactory.OwnerAddress, ownerAddress);
		intent.putExtra(OrderPreviewActivityFactory.OwnerMemo, ownerMemo);

		intent.putStringArrayListExtra(SelectedFields, selectedFields);

		intent.putExtra(ImageDraft, imageDraft);
		intent.putExtra(ClipId, clipId);

		intent.putExtra(CreateTime, createTime);
	}

}
