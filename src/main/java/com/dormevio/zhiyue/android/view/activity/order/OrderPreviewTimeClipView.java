/*
 * initView is a single pass: it shows or hides lay_preview_time_clip and, when shown, fills the
 * create time, the update time and the clip name from its arguments. Nothing is kept between calls
 * beyond the two constructor fields.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DateUtils;

/**
 * Shows when an order item was created and last changed, and the clip it belongs to, in the
 * activity's order_preview layout. Hidden unless needTime.
 */
public class OrderPreviewTimeClipView {
	Activity activity;
	boolean needTime;

	public OrderPreviewTimeClipView(Activity activity, boolean needTime) {
		this.activity = activity;
		this.needTime = needTime;
	}

	/**
	 * A createTime of -1 marks an item that is not published yet; an updateTime of 0 or -1 one
	 * that was never modified.
	 */
	public void initView(long createTime, long updateTime, String clipName) {
		if (!needTime) {
			activity.findViewById(R.id.lay_preview_time_clip).setVisibility(View.GONE);
			return;
		}
		activity.findViewById(R.id.lay_preview_time_clip).setVisibility(View.VISIBLE);

		TextView textCreateTime = (TextView) activity.findViewById(R.id.text_create_time);
		// Any value of 0 or less, the -1 marker included, shows the not-created text instead of a
		// date.
		if (createTime > 0) {
			textCreateTime.setText(String.format(activity.getString(R.string.order_created_time),
					DateUtils.format(createTime)));
		} else {
			textCreateTime.setText(R.string.order_preview_not_created);
		}

		TextView textUpdateTime = (TextView) activity.findViewById(R.id.text_update_time);
		// The same test as the create time, so both 0 and -1 show the not-modified text.
		if (updateTime > 0) {
			textUpdateTime.setText(String.format(activity.getString(R.string.order_modified_time),
					DateUtils.format(updateTime)));
		} else {
			textUpdateTime.setText(R.string.order_do_not_modify_time);
		}

		((TextView) activity.findViewById(R.id.text_clip_name)).setText(String.format(
				activity.getString(R.string.order_preview_clip_name), clipName));
	}
}
