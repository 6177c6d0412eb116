/*
 * Callback for a new clip list, which PageMenuFooterViewController implements to rebuild its dots
 * and return to page 0.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * 栏目列表变化时由菜单界面通知
 */
public interface IDataSetChanger {

	void onDataSetChanged(ClipMetaList appClips);
}
