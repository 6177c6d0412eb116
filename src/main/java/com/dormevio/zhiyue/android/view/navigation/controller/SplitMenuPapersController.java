/*
 * Shows the application's clip list as a paged grid inside a ViewPager. The constructor reads the
 * clips from the application model and attaches PapersAdapter, which cuts the list into pages of
 * rowNum × 3 clips and builds one GridView with a SplitMenuAdapter for each page. All grids share
 * one MenuAdapterContext. While the adapter is built, it sizes the items with SplitItemCalculater
 * and gives the pager a top margin taken from spare vertical space. onDataSetChanged swaps in a
 * new list, rebuilds every page and scrolls back to the first one. onSaveInstanceState and
 * resetCurrentItem keep the page index in a Bundle under CURRENT_ITEM.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemImgCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

public class SplitMenuPapersController implements IDataSetChanger {

	private static final String TAG = "SplitMenuPapersController";
	private final IMenuAction menuAction;
	private final Context context;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final ViewPager viewPager;
	private final AppCountsManager appCountsManager;
	private final LayoutInflater layoutInflater;
	private final PapersAdapter papersAdapter;
	/**
	 * Bundle key under which onSaveInstanceState writes the page index and resetCurrentItem reads
	 * it back.
	 */
	final static String CURRENT_ITEM = "CURRENT_ITEM";

	/**
	 * The context must be an Activity whose application object is a ZhiyueApplication, or the cast
	 * below throws. Building the adapter also sets the pager's top margin, so layout changes
	 * happen here as well as the adapter being attached.
	 */
	public SplitMenuPapersController(Activity context, ZhiyueScopedImageFetcher imageFetcher, ViewPager viewPager,
			IMenuAction menuAction, AppCountsManager appCountsManager, float screenRatio, int rowNum) {
		this.context = context;
		this.layoutInflater = context.getLayoutInflater();
		this.imageFetcher = imageFetcher;
		this.viewPager = viewPager;
		this.menuAction = menuAction;
		this.appCountsManager = appCountsManager;

		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context.getApplicationContext();
		ClipMetaList appClips = zhiyueApplication.getZhiyueModel().getAppClips();

		this.papersAdapter = new PapersAdapter(appClips, layoutInflater,
				zhiyueApplication.getZhiyueModel(), screenRatio, rowNum);
		this.viewPager.setAdapter(papersAdapter);

	}

	/**
	 * ViewPager keeps a single listener through this setter, so each call replaces the previous
	 * one.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPager.setOnPageChangeListener(listener);
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		// The list is swapped inside the same ClipMetaPage object that every SplitMenuAdapter was
		// given. notifyDataSetChanged then drops and recreates all pages, because getItemPosition
		// always answers POSITION_NONE.
		papersAdapter.setAppClips(appClips);
		papersAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0, true); // 数据更新时默认打开第一页
	}

	/**
	 * A null bundle is ignored and nothing is saved.
	 */
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// 保存当前页面
			outState.putInt(CURRENT_ITEM, viewPager.getCurrentItem());// 设置当前页码
		}
	}

	/**
	 * With no saved state the pager stays where it is. A bundle without the key restores page 0.
	 * The jump is not animated.
	 */
	public void resetCurrentItem(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int currentItem = savedInstanceState.getInt(CURRENT_ITEM, 0);
			viewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * getItemPosition每次都返回POSITION_NONE，
	 * 使notifyDataSetChanged时所有页面都重新创建。
	 */
	private class PapersAdapter extends PagerAdapter {

		private final LayoutInflater inflater;

		/**
		 * Wraps the clip list with its page size. Its page count drives getCount, and it is handed
		 * to each page's SplitMenuAdapter.
		 */
		private final ClipMetaPage appClips;
		private final MenuAdapterContext menuAdapterContext;
		private float screenRatio;
		private int rowNum;
		/**
		 * Set by setViewPagerMargin during construction and read by instantiateItem. When true,
		 * each new grid page uses the large vertical spacing that the margin was computed with.
		 */
		private boolean largeVerticalSpace;

		public PapersAdapter(ClipMetaList appClips, LayoutInflater inflater, ZhiyueModel zhiyueModel,
				float screenRatio, int rowNum) {
			super();
			this.menuAdapterContext = new MenuAdapterContext();
			this.inflater = inflater;
			// 每页3列
			this.appClips = new ClipMetaPage(appClips, rowNum * 3);
			this.screenRatio = screenRatio;
			this.rowNum = rowNum;

			// Item and image sizes are computed once from the screen at construction time and then
			// reused for every page.
			ItemSize itemSize = SplitItemCalculater.calculate(SplitMenuPapersController.this.context, rowNum);

			ItemSize imgSize = SplitItemImgCalculater.calculate(itemSize);

			menuAdapterContext.setContext(SplitMenuPapersController.this.context);
			menuAdapterContext.setMenuAction(SplitMenuPapersController.this.menuAction);
			menuAdapterContext.setImageFetcher(SplitMenuPapersController.this.imageFetcher);

			menuAdapterContext.setInflater(inflater);
			menuAdapterContext.setResIds(new ItemResIds(R.layout.nav_split_grid_item));
			menuAdapterContext.setImgResIds(SplitImgGetter.get());
			menuAdapterContext.setBgResIds(SplitBgGetter.get());
			menuAdapterContext.setItemSize(itemSize);
			menuAdapterContext.setImgSize(imgSize);
			menuAdapterContext.setForceDefaultIm(true);
			menuAdapterContext.setAppCountsManager(SplitMenuPapersController.this.appCountsManager);
			menuAdapterContext.setZhiyueModel(zhiyueModel);
			largeVerticalSpace = false;
			setViewPagerMargin(itemSize);
		}

		/**
		 * Worked example: frame height 1000, banner 100, ratio 1 gives 900. Items 200 high in 3
		 * rows use 600. Padding 20 and two gaps of 10 leave 260, so the margin is 86 per row. At
		 * density 2 the limit is 80, so the margin is recomputed with the large spacing; gaps of
		 * 30 give (900-600-20-60)/3 = 73. The recomputed value is not checked against the limit
		 * again.
		 */
		private void setViewPagerMargin(ItemSize itemSize) {
			ZhiyueApplication zhiyueApplication = (ZhiyueApplication) SplitMenuPapersController.this.context
					.getApplicationContext();
			SystemManagers systemManager = zhiyueApplication.getSystemManager();
			int screenHeight = systemManager.getUserFrameHeight();
			int margin = screenHeight - systemManager.getDimensionPixelSize(R.dimen.banner_height);
			margin = (int) (margin * screenRatio);

			margin = margin
					- itemSize.getHeight() * rowNum
					- systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y)
					- systemManager.getDimensionPixelSize(R.dimen.nav_split_spacing_y) * (rowNum - 1);
			// The leftover height is split by row count, so only one row's share becomes the top
			// margin. A negative leftover is clamped to 0.
			if (margin > 0) {
				margin = margin / rowNum;
			} else {
				margin = 0;
			}

			// 空余过大时改用较大的行间距重新计算
			if (margin > 40 * systemManager.getDisplayMetrics().density) {
				margin = (int) ((screenHeight - systemManager.getDimensionPixelSize(R.dimen.banner_height)) * screenRatio);
				margin = margin
						- itemSize.getHeight() * rowNum
						- systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y)
						- systemManager.getDimensionPixelSize(R.dimen.nav_split_spacing_y_large) * (rowNum - 1);

				if (margin > 0) {
					margin = margin / rowNum;
				} else {
					margin = 0;
				}

				largeVerticalSpace = true;
			}

			// With a zero margin the pager's layout params are left untouched. Otherwise the
			// pager's parent must give it LinearLayout.LayoutParams, or this cast fails.
			if (margin > 0) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) SplitMenuPapersController.this.viewPager
						.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
				}
				layoutParams.setMargins(0, margin, 0, 0);
				SplitMenuPapersController.this.viewPager.setLayoutParams(layoutParams);
			}
		}

		public void setAppClips(ClipMetaList appClips) {
			this.appClips.setAppClips(appClips);
		}

		@Override
		public int getCount() {
			return appClips.getPageCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The page is inflated without a parent and added to the container by hand. The view
			// itself is returned as the page key, which isViewFromObject compares by identity.
			View page = inflater.inflate(R.layout.nav_split_grid_page, null);

			GridView clipGridView = (GridView) page.findViewById(R.id.nav_grid_page_grid);

			if (largeVerticalSpace) {
				ZhiyueApplication zhiyueApplication = (ZhiyueApplication) SplitMenuPapersController.this.context
						.getApplicationContext();
				clipGridView.setVerticalSpacing(zhiyueApplication.getSystemManager().getDimensionPixelSize(
						R.dimen.nav_split_spacing_y_large));
			}

			// The page position tells SplitMenuAdapter which slice of the shared ClipMetaPage to
			// show.
			SplitMenuAdapter clipAdapter = new SplitMenuAdapter(menuAdapterContext, appClips, position);

			clipGridView.setAdapter(clipAdapter);

			container.addView(page);
			ImageWorker.hasRecycledImageViewChilds(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem. ImageWorker handles its
			// image views before the view is removed from the container.
			ImageWorker.recycleImageViewChilds((View) object);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 始终返回POSITION_NONE，数据更新后重新创建所有页面
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

}
