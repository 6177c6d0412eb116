/*
 * Supplies the split menu's default icons to ItemImgResIds in its constructor order. That order
 * must match the constructor's parameters, since every argument is a plain int and a swap would
 * still compile.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

public class SplitImgGetter {

	public static ItemImgResIds get() {
		return new ItemImgResIds(R.drawable.nav_img_feed, R.drawable.nav_img_user, R.drawable.nav_img_contrib,
				R.drawable.nav_img_chatting, R.drawable.nav_img_post, R.drawable.nav_img_qr, R.drawable.nav_img_order);
	}
}
