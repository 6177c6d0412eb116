/*
 * Every load, first page or a further page, goes through a fresh LoaderCallback that shows
 * headerProgress, stores the result and the more flag, and then rebuilds the footer from that
 * flag. The load-more listener hands lastResult back to the task to continue from, so lastResult
 * is set before resetFooter installs the listener. The constructor already starts the first load,
 * so the callback has to be ready when the loader is built.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loads the order items of one type into a LoadMoreListView. It starts the first load itself,
 * reloads on pull-to-refresh (clearing the type's cache first) and pages on through the list's
 * load-more footer. Callback.onNewData always gets the whole list loaded so far.
 */
public class OrderListLoader {

	public interface Callback {
		void onNewData(OrderItemMetas items, boolean hasMore);

		void onFail(String message);
	}

	final LoadMoreListView listView;
	final View headerProgress;
	final String orderTypeId;
	final Callback callback;
	final OrderAsyncTask orderAsyncTask;

	/**
	 * Stays null until a load succeeds; a failed load keeps the previous value, so paging
	 * continues from the last good list.
	 */
	OrderItemMetas lastResult = null;
	/**
	 * Chooses between the no-more footer and the load-more footer in resetFooter.
	 */
	boolean hasMore = false;

	public OrderListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, View headerProgress,
			String orderTypeId, Callback callback) {
		this.listView = listView;
		this.headerProgress = headerProgress;
		this.orderTypeId = orderTypeId;
		this.callback = callback;
		this.orderAsyncTask = new OrderAsyncTask(zhiyueModel);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload(true);
			}
		});

		reload(false);
	}

	/**
	 * Loads the first page again. With clearCache the type's cached list is dropped first, so the
	 * items come from the server.
	 */
	public void reload(boolean clearCache) {
		// The constructor passes false, so the first load may come from the cache; pull-to-refresh
		// passes true.
		orderAsyncTask.loadNewOrderItems(orderTypeId, clearCache, new LoaderCallback());
	}

	private void resetFooter() {
		if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// While a pull-to-refresh runs, the load-more request is refused by returning
					// false, so the two loads do not overlap.
					if (listView.isRefreshing()) {
						return false;
					}
					orderAsyncTask.loadMoreOrderItems(orderTypeId, lastResult, new LoaderCallback());
					return true;
				}
			});
		}
	}

	class LoaderCallback implements OrderAsyncTask.OrderItemListCallback {

		@Override
		public void onBegin() {
			headerProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderItemMetas result, boolean more) {
			headerProgress.setVisibility(View.GONE);
			if (e == null && result != null) {
				lastResult = result;
				hasMore = more;
				callback.onNewData(result, more);
			} else {
				callback.onFail(e == null ? "" : e.getMessage());
			}
			// Called after failures too, so the list leaves its loading-more state.
			resetFooter();
			// Guarded so onRefreshComplete only runs while the list is showing a refresh.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}
	}
}
