package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which is not served.
 * FrameActivity creates it and the screens call setTouchModeAbove(int); it shows no menu, so the
 * touch mode changes nothing.
 */
public class SlidingMenu extends RelativeLayout {

	/**
	 * Library values; it also has TOUCHMODE_MARGIN, which is 0.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setTouchModeAbove(int touchModeAbove) {
	}
}
