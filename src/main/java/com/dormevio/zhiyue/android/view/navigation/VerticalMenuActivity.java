/*
 * Builds the single-page vertical menu: one ClipMetaPage holding every clip feeds a
 * SplitMenuAdapter on a GridView, with item and image sizes computed from the screen. The activity
 * registers itself as the only changer, so a new clip list from reloadMenu is swapped into that
 * page and the grid redrawn. Only the main meta is saved across recreation, since there is no page
 * position to keep.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.os.Bundle;
import android.widget.GridView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.navigation.adapter.SplitMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.calculater.SplitItemImgCalculater;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitBgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.getter.SplitImgGetter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * 竖向菜单：全部栏目在一个上下滚动的 3 列格子里；没有头条
 */
public class VerticalMenuActivity extends AbstractMenuActivity implements IDataSetChanger {

	ClipMetaPage clipMetaPage;
	SplitMenuAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onAbstractCreate(savedInstanceState, R.layout.nav_vertical_menu);
	}

	@Override
	protected void initViewController(Bundle savedInstanceState) {
		// 只有一页，放下所有栏目
		clipMetaPage = new ClipMetaPage(application.getZhiyueModel().getAppClips(), Integer.MAX_VALUE);
		// 按宽度定格子大小（一行的高度总放得下）
		ItemSize itemSize = SplitItemCalculater.calculate(this, 1);

		// Collects what the adapter needs to inflate and size each cell; the image size is derived
		// from the item size computed above, and the remaining settings are passed as given.
		MenuAdapterContext context = new MenuAdapterContext();
		context.setMenuAction(menuAction);
		context.setImageFetcher(scopedImageFetcher);
		context.setInflater(getLayoutInflater());
		context.setResIds(new ItemResIds(R.layout.nav_split_grid_item));
		context.setImgResIds(SplitImgGetter.get());
		context.setBgResIds(SplitBgGetter.get());
		context.setItemSize(itemSize);
		context.setImgSize(SplitItemImgCalculater.calculate(itemSize));
		context.setForceDefaultIm(true);

		// Starts at page index 0, the only page.
		adapter = new SplitMenuAdapter(context, clipMetaPage, 0);
		GridView grid = (GridView) findViewById(R.id.nav_vertical_grid);
		grid.setAdapter(adapter);

		addChanger(this);
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		// Updates the page object the adapter already holds, so notifyDataSetChanged is enough and
		// no new adapter is needed.
		clipMetaPage.setAppClips(appClips);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainActivityFactory.onSaveInstanceState(metaData, outState);
	}
}
