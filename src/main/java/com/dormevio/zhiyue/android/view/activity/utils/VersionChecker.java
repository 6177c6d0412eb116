/*
 * Gatekeeps order types: only reservation and product orders return true. Any other id, null
 * included, shows the unsupported-type notice on the given activity and returns false, so callers
 * should stop on false.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Tells whether this version of the app handles an order type; for any other type it asks the
 * user to upgrade.
 */
public class VersionChecker {

	public static boolean checkOrderType(Activity activity, String orderTypeId) {
		if (OrderTypeMeta.RESERVATION.equals(orderTypeId) || OrderTypeMeta.PRODUCT.equals(orderTypeId)) {
			return true;
		}
		Notice.notice(activity, R.string.version_order_type_unsupported);
		return false;
	}
}
