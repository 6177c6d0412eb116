/*
 * Builds the paged grid menu: a ViewPager of clip pages with ROW_NUM rows each, and a footer
 * controller that shows the user and a page indicator. A PageChangeListener keeps the two in step.
 * Both are registered as changers, so a new clip list updates both pages and footer. Both also
 * save and restore their current page across recreation.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.PageMenuFooterViewController;
import com.dormevio.zhiyue.android.view.navigation.controller.SplitMenuPapersController;
import com.dormevio.zhiyue.android.view.utils.listener.page.PageChangeListener;

/**
 * 普通方块菜单：栏目分页，每页 3 行 3 列，下方页码跟着翻页；没有头条
 */
public class GridMenuActivity extends AbstractMenuActivity {

	static final int ROW_NUM = 3;

	PageMenuFooterViewController menuFooterViewController;
	SplitMenuPapersController paperController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_grid_menu);
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
		// 3 rows times 3 columns gives 9 items per page for the footer's page count.
		menuFooterViewController = new PageMenuFooterViewController(footer, application, ROW_NUM * 3);

		ViewPager paper = (ViewPager) findViewById(R.id.nav_grid_pager);
		paperController = new SplitMenuPapersController(this, scopedImageFetcher, paper, menuAction, application
				.getZhiyueModel().getAppCountsManager(), 0.75f, ROW_NUM);
		paperController.setOnPageChangeListener(new PageChangeListener(menuFooterViewController));

		addUserInfo(menuFooterViewController);
		addChanger(paperController);
		addChanger(menuFooterViewController);

		// Pager position and footer page are restored together, so they show the same page after
		// recreation.
		if (savedInstanceState != null) {
			paperController.resetCurrentItem(savedInstanceState);
			menuFooterViewController.resetCurrentPage(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainActivityFactory.onSaveInstanceState(metaData, outState);
		paperController.onSaveInstanceState(outState);
		menuFooterViewController.onSaveInstanceState(outState);
	}
}
