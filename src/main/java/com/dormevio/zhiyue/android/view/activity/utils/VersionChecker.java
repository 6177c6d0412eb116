package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Tells whether this version of the app handles an order type; for any other type it asks the
 * user to upgrade.
 */
public class VersionChecker {

	public static boolean checkOrderType(Activity activity, String orderTypeId) {
		if ("1".equals(orderTypeId) || "2".equals(orderTypeId)) {
			return true;
		}
		Notice.notice(activity, R.string.version_order_type_unsupported);
		return false;
	}
}
