/*
 * Draws the footer under the paged menu: one dot per page of clips with the current page lit, plus
 * the current user's name. It keeps its own ClipMetaPage over the model's clip list, so its page
 * count matches the menu's when both use the same page size. The dots are redrawn whenever the
 * clip list or the current page changes. Page changes arrive through PageChangeListener, and the
 * page survives recreation through onSaveInstanceState and resetCurrentPage.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * 菜单下方：每页一个圆点、当前页点亮（跟着翻页走），以及当前用户名
 */
public class PageMenuFooterViewController implements IDataSetChanger {

	/**
	 * SplitMenuWithHeadLineActivity 每页 2 行 3 列
	 */
	static final int DEFAULT_PAGE_SIZE = 6;
	/**
	 * Bundle key for the current page, which onSaveInstanceState and resetCurrentPage must share.
	 */
	static final String CURRENT_PAGE = "FOOTER_CURRENT_PAGE";

	private final ZhiyueApplication application;
	private final ClipMetaPage clipMetaPage;
	private final LinearLayout indicator;
	private final TextView userName;
	/**
	 * Index of the lit dot, set back to 0 after every clip list change.
	 */
	private int currentPage = 0;

	/**
	 * Uses the default page size, so the dot count matches a menu that shows six clips a page.
	 */
	public PageMenuFooterViewController(ViewGroup footer, ZhiyueApplication application, MenuAction menuAction,
			ZhiyueScopedImageFetcher imageFetcher) {
		this(footer, application, DEFAULT_PAGE_SIZE);
	}

	public PageMenuFooterViewController(ViewGroup footer, ZhiyueApplication application, int pageSize) {
		this.application = application;
		// Attaches the footer layout to the given container before its views are looked up there.
		LayoutInflater.from(footer.getContext()).inflate(R.layout.nav_menu_footer, footer, true);
		this.indicator = (LinearLayout) footer.findViewById(R.id.nav_footer_indicator);
		this.userName = (TextView) footer.findViewById(R.id.nav_footer_user);
		this.clipMetaPage = new ClipMetaPage(application.getZhiyueModel().getAppClips(), pageSize);
		// Draws the dots at once, so the footer is right before any page change arrives.
		showPages();
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		clipMetaPage.setAppClips(appClips);
		// 栏目更新后菜单回到第一页
		currentPage = 0;
		showPages();
	}

	/**
	 * The page is not range-checked, and a value past the last page lights no dot.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		showPages();
	}

	public void setUser(User user) {
		// No user clears the name, an anonymous user gets a fixed label, and any other user shows
		// their own name.
		if (user == null) {
			userName.setText("");
		} else if (user.isAnonymous()) {
			userName.setText(R.string.nav_user_anonymous);
		} else {
			userName.setText(user.getName());
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_PAGE, currentPage);
	}

	public void resetCurrentPage(Bundle savedState) {
		// Falls back to page 0 when the bundle holds no saved page.
		setCurrentPage(savedState.getInt(CURRENT_PAGE, 0));
	}

	private void showPages() {
		// Removes the old dots first, so each redraw rebuilds the row instead of appending to it.
		indicator.removeAllViews();
		int count = clipMetaPage.getPageCount();
		// Dots are 8 dp square with half that as left and right margin, so neighbouring dots sit
		// one dot width apart.
		int size = DensityUtil.dp2px(application, 8);
		for (int i = 0; i < count; i++) {
			View dot = new View(indicator.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(lp);
			dot.setBackgroundResource(i == currentPage ? R.drawable.nav_dot_on : R.drawable.nav_dot_off);
			// The selected state mirrors the lit page as well as the background does.
			dot.setSelected(i == currentPage);
			indicator.addView(dot);
		}
	}
}
