/*
 * Wraps the layout resource that SplitMenuAdapter inflates for every menu cell.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 菜单格子的布局
 */
public class ItemResIds {

	private final int layoutResId;

	public ItemResIds(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public int getLayoutResId() {
		return layoutResId;
	}
}
