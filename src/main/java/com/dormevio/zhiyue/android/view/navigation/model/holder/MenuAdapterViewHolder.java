/*
 * Holds the views of one menu cell, kept in the cell's tag, and the column type the cell was last
 * bound to. SplitMenuAdapter fills it and PictureSetter receives it.
 */
package com.dormevio.zhiyue.android.view.navigation.model.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * 一个菜单格子里的视图，以及它当前显示的栏目类型
 */
public class MenuAdapterViewHolder {

	public ClipMeta.ColumnType dataType;
	public ImageView img;
	public TextView title;
}
