/*
 * Derives the image size of a menu cell as a square whose side is the cell width, so a 200 by 260
 * cell gives a 200 by 200 image.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 格子里的图片是边长等于格子宽度的正方形（格子高度还包含文字）
 */
public class SplitItemImgCalculater {

	public static ItemSize calculate(ItemSize itemSize) {
		return new ItemSize(itemSize.getWidth(), itemSize.getWidth());
	}
}
