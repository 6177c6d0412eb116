/*
 * Maps a cell position to one of a fixed set of background resources, wrapping around at the end
 * of the set.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 菜单格子的背景，按位置轮流使用
 */
public class ItemBgResIds {

	private final int[] bgs;

	public ItemBgResIds(int[] bgs) {
		this.bgs = bgs;
	}

	public int getBg(int position) {
		// Position 4 with three backgrounds gives index 1, and the array must not be empty, since
		// a length of 0 makes the modulo throw ArithmeticException.
		return bgs[position % bgs.length];
	}
}
