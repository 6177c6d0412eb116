/*
 * Connects a ViewPager to the footer: each selected page index goes to
 * PageMenuFooterViewController.setCurrentPage, which redraws the dots. Scroll progress and scroll
 * state are ignored, so the lit dot moves only when a page becomes selected.
 */
package com.dormevio.zhiyue.android.view.utils.listener.page;

import android.support.v4.view.ViewPager;

import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;

/**
 * 菜单翻页时让下方的页码圆点跟着走
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final PageMenuFooterViewController footer;

	public PageChangeListener(PageMenuFooterViewController footer) {
		this.footer = footer;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		footer.setCurrentPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
