/*
 * Immutable width and height pair used for menu cell and image sizes, where SplitMenuAdapter reads
 * the cell height and SplitItemImgCalculater the width.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 宽和高，单位像素
 */
public class ItemSize {

	private final int width;
	private final int height;

	public ItemSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
