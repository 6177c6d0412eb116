/*
 * Receives the clip of a menu cell the user clicked, as called by SplitMenuAdapter through
 * MenuAdapterContext.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * 点了菜单里的一个栏目
 */
public interface IMenuAction {

	void onClipClick(ClipMeta clipMeta);
}
