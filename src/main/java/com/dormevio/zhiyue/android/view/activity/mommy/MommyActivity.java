package com.dormevio.zhiyue.android.view.activity.mommy;

import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;

/**
 * MOMMY 类应用的首页：和门户首页一样，只显示应用名
 */
public class MommyActivity extends AppSquareActivity {
}
