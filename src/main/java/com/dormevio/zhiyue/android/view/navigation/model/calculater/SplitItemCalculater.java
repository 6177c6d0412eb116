/*
 * Computes one navigation item's size for a grid of three columns and rowNum rows. In landscape
 * the side comes from the width alone. In portrait the width-based side is reduced until all rows
 * fit under the banner. The resulting ItemSize is square for the picture, plus room below for the
 * label.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

public class SplitItemCalculater {
	private static final String TAG = "SplitItemCalculater";
	private static final int COLUMN_NUM = 3;

	private final Resources res;
	private final int ROW_NUM;
	private ItemSize itemSize;
	private final ZhiyueApplication zhiyueApplication;

	private SplitItemCalculater(Context context, int rowNum) {
		this.res = context.getResources();
		this.ROW_NUM = rowNum;
		this.zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
	}

	public static ItemSize calculate(Context context, int rowNum) {
		return new SplitItemCalculater(context, rowNum).calculate();
	}

	/**
	 * The height adds the text top margin, the large font size and 15px to the square side.
	 * Example: side 200, margin 8, font 30 gives ItemSize(200, 253).
	 */
	public ItemSize calculate() {
		int screenHeight = zhiyueApplication.getSystemManager().getUserFrameHeight();
		int screenWidth = zhiyueApplication.getDisplayMetrics().widthPixels;
		int item = 0;

		// 横屏时只按宽度计算
		if (screenWidth > screenHeight) {
			item = getItemSizeByWidth(screenWidth);
		}
		// 竖屏时如果高度放不下，就缩小每一项
		else {
			item = getItemSizeFittingHeight(screenWidth, screenHeight);
		}

		int textSize = res.getDimensionPixelSize(R.dimen.font_size_large);
		int textMarginTop = res.getDimensionPixelSize(R.dimen.nav_split_item_text_top);
		itemSize = new ItemSize(item, item + textMarginTop + textSize + 15);
		return itemSize;
	}

	/**
	 * Example: width 1080, side padding 30 on each side and column spacing 15 give (1080 - 60 -
	 * 30) / 3 = 330, truncated to an int.
	 */
	private int getItemSizeByWidth(int screenWidth) {
		float item = (screenWidth - res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_split_spacing_x)
				* (COLUMN_NUM - 1)) / (float) COLUMN_NUM;

		return (int) item;
	}

	private int getItemSizeFittingHeight(int screenWidth, int screenHeight) {
		float itemSizeFromWidth = (screenWidth - res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2 - res
				.getDimensionPixelSize(R.dimen.nav_split_spacing_x)
				* (COLUMN_NUM - 1)) / (float) COLUMN_NUM;
		// delta is the height left after the row spacing, the padding, the banner and ROW_NUM
		// width-based items; a negative value is the overflow.
		float delta = screenHeight
				- res.getDimensionPixelSize(R.dimen.nav_split_spacing_y)
				* (ROW_NUM - 1)
				- res.getDimensionPixelSize(R.dimen.nav_split_padding_y)
				* 1
				- res.getDimensionPixelSize(R.dimen.banner_height)
				- (ROW_NUM) * itemSizeFromWidth;
		Log.d(TAG, "getItemSizeFittingHeight: itemSizeFromWidth:" + itemSizeFromWidth + " delta:" + delta);
		if (delta >= 0) {
			return (int) itemSizeFromWidth;
		} else {
			// The overflow is spread over the rows and rounded up so the shrink fully covers it.
			// Example: delta -100 with 3 rows shrinks each item by 34, freeing 102 pixels.
			delta = (float) Math.ceil(-delta / ROW_NUM);
			return (int) (itemSizeFromWidth - delta);
		}
	}

}
