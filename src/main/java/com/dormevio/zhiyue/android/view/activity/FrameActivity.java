/*
 * Base activity that gives subclasses a sliding menu, built only when a subclass calls
 * initSlidingMenu.
 */
package com.dormevio.zhiyue.android.view.activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the order screens: the sliding menu.
 */
public abstract class FrameActivity extends ZhiyueActivity {

	/**
	 * Null until initSlidingMenu runs.
	 */
	protected SlidingMenu menu;

	/**
	 * Creates the sliding menu, which opens by a swipe from anywhere on the screen.
	 */
	protected void initSlidingMenu() {
		initSlidingMenu(true);
	}

	/**
	 * Creates the sliding menu; when slidable is false it cannot be opened by a swipe.
	 */
	protected void initSlidingMenu(boolean slidable) {
		// Each call makes a new menu and replaces the one in the field.
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(slidable ? SlidingMenu.TOUCHMODE_FULLSCREEN : SlidingMenu.TOUCHMODE_NONE);
	}
}
