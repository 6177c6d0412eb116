/*
 * Keeps the footer's look in step with two pieces of state. A non-null listener means more pages
 * exist, and loadingMore blocks repeat requests until setMore, setNoMoreData or onRefreshComplete
 * resets it. Both scrolling and tapping go through loadMore, which also ignores requests while a
 * pull-to-refresh runs.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A pull-to-refresh ListView with a "load more" footer. After setMore(listener) the footer shows,
 * and reaching the end of the list or tapping the footer asks the listener for the next page; a
 * listener answering true puts the list into the loading-more state, which setMore, setNoMoreData
 * and the end of a refresh clear.
 */
public class LoadMoreListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		/**
		 * Returns true when a load was started.
		 */
		boolean onLoadMore();
	}

	OnLoadMoreListener onLoadMoreListener;
	boolean loadingMore = false;
	View footerContent;
	View footerProgress;
	TextView footerText;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated against the inner list, with attach false, so the list supplies its layout
		// params; addFooterView then adds it.
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_list_view_footer, getRefreshableView(), false);
		footerContent = footer.findViewById(R.id.load_more_content);
		footerProgress = footer.findViewById(R.id.load_more_progress);
		footerText = (TextView) footer.findViewById(R.id.load_more_text);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added as a non-selectable row, so taps reach footerContent's own click listener instead
		// of item selection.
		getRefreshableView().addFooterView(footer, null, false);
		// Hidden until setMore, while the footer row itself stays in the list.
		footerContent.setVisibility(View.GONE);

		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires whenever the last visible row reaches the end, footer included, e.g. first
				// 15 + visible 6 >= total 21. onScroll repeats often, so the loadingMore check in
				// loadMore prevents duplicate loads; visibleItemCount > 0 skips calls made before
				// any row is laid out.
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
	}

	/**
	 * There are more pages: shows the footer, which loads them through this listener.
	 */
	public void setMore(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
		loadingMore = false;
		footerContent.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.load_more);
	}

	/**
	 * There are no more pages: hides the footer.
	 */
	public void setNoMoreData() {
		onLoadMoreListener = null;
		loadingMore = false;
		footerContent.setVisibility(View.GONE);
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		// Also ends a loading-more state, so owners can call onRefreshComplete after a page load
		// as well as after a refresh.
		loadingMore = false;
		if (onLoadMoreListener != null) {
			footerProgress.setVisibility(View.GONE);
			footerText.setText(R.string.load_more);
		}
	}

	void loadMore() {
		// Skips while a page or a pull-to-refresh is loading, and when no more pages exist.
		if (onLoadMoreListener == null || loadingMore || isRefreshing()) {
			return;
		}
		// Only a listener that returns true changes the state, so a listener that declines leaves
		// the footer ready for the next attempt.
		if (onLoadMoreListener.onLoadMore()) {
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(R.string.load_more_loading);
		}
	}
}
