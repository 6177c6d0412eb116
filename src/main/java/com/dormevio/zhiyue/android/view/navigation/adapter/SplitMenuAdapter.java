/*
 * Feeds one page of a ClipMetaPage into a grid. The adapter's count and items come from the page
 * numbered pageIndex. Each cell is inflated from the layout in the shared MenuAdapterContext and
 * sized to the context's item height. It gets a rotating background and gets its picture through
 * PictureSetter. A click on a cell passes that cell's ClipMeta to the context's IMenuAction, so
 * several adapters, one per page, can share one ClipMetaPage and one context.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.model.setter.PictureSetter;

/**
 * 一页栏目的格子：图片、名称和背景；点一个格子交给 IMenuAction
 */
public class SplitMenuAdapter extends BaseAdapter {

	private final MenuAdapterContext ctx;
	private final ClipMetaPage clipMetaPage;
	private final int pageIndex;

	public SplitMenuAdapter(MenuAdapterContext ctx, ClipMetaPage clipMetaPage, int pageIndex) {
		this.ctx = ctx;
		this.clipMetaPage = clipMetaPage;
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		// Returns pageSize for full pages and the remainder for the last one, so the grid never
		// asks for an index past the list.
		return clipMetaPage.getCount(pageIndex);
	}

	@Override
	public Object getItem(int position) {
		return clipMetaPage.get(pageIndex, position);
	}

	@Override
	public long getItemId(int position) {
		// Positions within a page serve as ids, so they repeat from one page to the next.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuAdapterViewHolder holder;
		// Reuses a recycled cell when the grid supplies one, and the holder kept in its tag saves
		// the findViewById lookups.
		if (convertView == null) {
			convertView = ctx.getInflater().inflate(ctx.getResIds().getLayoutResId(), parent, false);
			holder = new MenuAdapterViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.nav_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.nav_item_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuAdapterViewHolder) convertView.getTag();
		}
		// Set on every bind, so recycled cells also take the current item height, while the width
		// fills the column.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ctx.getItemSize()
				.getHeight()));

		final ClipMeta clipMeta = clipMetaPage.get(pageIndex, position);
		// 类型未知的栏目按普通栏目显示图片
		holder.dataType = clipMeta.getColumnType() == null ? ClipMeta.ColumnType.normal : clipMeta.getColumnType();
		holder.title.setText(clipMeta.getName());
		// Clears the previous picture first, so a recycled cell does not show another clip's image
		// while PictureSetter sets or loads the new one.
		holder.img.setImageDrawable(null);
		// The background follows the position within the page and cycles through the context's
		// set.
		convertView.setBackgroundResource(ctx.getBgResIds().getBg(position));
		PictureSetter.set(holder, clipMeta, ctx.getImgResIds(), ctx.getImageFetcher(), ctx.getImgSize(),
				ctx.isForceDefaultIm());

		// A new listener on each bind captures this position's clip and replaces the one left from
		// the cell's previous use.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.getMenuAction().onClipClick(clipMeta);
			}
		});
		return convertView;
	}
}
