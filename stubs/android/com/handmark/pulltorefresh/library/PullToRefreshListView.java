package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (see PullToRefreshBase): a plain
 * ListView with the id android.R.id.list inside the pull-to-refresh wrapper.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// No loading header or footer rows are added, unlike the library.
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}
}
