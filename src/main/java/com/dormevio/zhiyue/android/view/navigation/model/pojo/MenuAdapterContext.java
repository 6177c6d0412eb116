/*
 * Mutable bag of what the menu adapters share: the inflater and cell layout, the icon and
 * background sets, the cell and image sizes, the image fetcher, the click handler and a flag
 * handed on to PictureSetter. It is filled through setters and read by SplitMenuAdapter on every
 * getView. So each field the adapter reads must be set before the grid binds its first cell. A
 * later change reaches only the cells bound after it.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * 菜单适配器共用的东西
 */
public class MenuAdapterContext {

	private Context context;
	/**
	 * Must be set before the first click, because the adapter calls it directly from each cell's
	 * listener.
	 */
	private IMenuAction menuAction;
	private ZhiyueScopedImageFetcher imageFetcher;
	private LayoutInflater inflater;
	private ItemResIds resIds;
	private ItemImgResIds imgResIds;
	/**
	 * Background set, indexed by cell position within a page.
	 */
	private ItemBgResIds bgResIds;
	/**
	 * Cell size, of which only the height is applied to cells, because the width comes from the
	 * grid column.
	 */
	private ItemSize itemSize;
	/**
	 * Image size handed to PictureSetter, such as the square built by SplitItemImgCalculater.
	 */
	private ItemSize imgSize;
	/**
	 * Passed unchanged to PictureSetter on every bind.
	 */
	private boolean forceDefaultIm;
	private AppCountsManager appCountsManager;
	private ZhiyueModel zhiyueModel;

	public void setContext(Context context) {
		this.context = context;
	}

	public IMenuAction getMenuAction() {
		return menuAction;
	}

	public void setMenuAction(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void setImageFetcher(ZhiyueScopedImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void setInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public ItemResIds getResIds() {
		return resIds;
	}

	public void setResIds(ItemResIds resIds) {
		this.resIds = resIds;
	}

	public ItemImgResIds getImgResIds() {
		return imgResIds;
	}

	public void setImgResIds(ItemImgResIds imgResIds) {
		this.imgResIds = imgResIds;
	}

	public ItemBgResIds getBgResIds() {
		return bgResIds;
	}

	public void setBgResIds(ItemBgResIds bgResIds) {
		this.bgResIds = bgResIds;
	}

	public ItemSize getItemSize() {
		return itemSize;
	}

	public void setItemSize(ItemSize itemSize) {
		this.itemSize = itemSize;
	}

	public ItemSize getImgSize() {
		return imgSize;
	}

	public void setImgSize(ItemSize imgSize) {
		this.imgSize = imgSize;
	}

	public boolean isForceDefaultIm() {
		return forceDefaultIm;
	}

	public void setForceDefaultIm(boolean forceDefaultIm) {
		this.forceDefaultIm = forceDefaultIm;
	}

	public void setAppCountsManager(AppCountsManager appCountsManager) {
		this.appCountsManager = appCountsManager;
	}

	public void setZhiyueModel(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}
}
