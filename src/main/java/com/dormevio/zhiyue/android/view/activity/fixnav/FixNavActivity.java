package com.dormevio.zhiyue.android.view.activity.fixnav;

import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;

/**
 * 固定导航的主界面：和栏目主界面一样，显示 meta 的栏目名
 */
public class FixNavActivity extends MainFrameActivity {
}
