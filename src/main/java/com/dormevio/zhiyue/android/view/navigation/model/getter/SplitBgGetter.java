/*
 * Supplies the split menu's three cell backgrounds, and ItemBgResIds cycles through them by
 * position, so cells 0, 3 and 6 share the first.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

public class SplitBgGetter {

	public static ItemBgResIds get() {
		return new ItemBgResIds(new int[] { R.drawable.nav_bg_0, R.drawable.nav_bg_1, R.drawable.nav_bg_2 });
	}
}
