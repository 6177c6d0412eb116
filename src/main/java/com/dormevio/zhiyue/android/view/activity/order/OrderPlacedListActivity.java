/*
 * Shows a pull-to-refresh, paged list of orders, titled as received orders when the "type" extra
 * is "0" and as placed orders otherwise. onCreate wires an empty adapter and starts the first load
 * by triggering a refresh 500 ms later. A pull calls reloadOrders, and the footer's load-more
 * listener continues from lastResult; both go through OrderAsyncTask with a new LoaderCallback.
 * The callback replaces the adapter's list, keeps the result as the next paging point, rebuilds
 * the footer from the "more" flag and ends the loading state. Tapping a row opens the detail
 * screen for a result, and an OK result triggers another refresh.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class OrderPlacedListActivity extends FrameActivity {

	/**
	 * Request code passed to the detail screen; onActivityResult does not check it, so any
	 * RESULT_OK refreshes the list.
	 */
	static final int REQUEST_SHOW_DETAIL = 0;

	/**
	 * Key looked up in an order's data map to show the customer name on received orders.
	 */
	static final String FIELDS_NAME = "name";

	OrderPlacedListAdapter adapter;

	LoadMoreListView listView;

	LayoutInflater layoutInflater;

	OrderAsyncTask orderAsyncTask;

	// 加载
	OrderOrderMetas lastResult = null;

	// 是已发出的还是已收到的
	String type;
	/**
	 * Intent extra key under which start() stores the type and onCreate reads it back.
	 */
	final static String Type = "type";

	/**
	 * Any type other than "0", including null, makes this screen and its rows behave as the
	 * placed-orders list.
	 */
	public static void start(Context context, String type) {
		Intent starter = new Intent(context, OrderPlacedListActivity.class);
		starter.putExtra(Type, type);
		context.startActivity(starter);
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; cancelling the detail screen leaves the list as it is.
		if (resultCode == RESULT_OK) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_placed_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		this.type = getIntent().getStringExtra(Type);
		if (isReceivedOrder(type)) {
			((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.order_received));
		} else {
			((TextView) findViewById(R.id.text_header_title)).setText(getString(R.string.order_placed));
		}

		listView = (LoadMoreListView) this.findViewById(R.id.list_order);

		// 创建adapter和view
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());

		// The adapter starts with an empty list, so getCount is 0 until the first LoaderCallback
		// replaces it.
		this.adapter = new OrderPlacedListAdapter(new ArrayList<OrderOrderMeta>(0), true, layoutInflater);

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a load-more is cancelled rather than run as a second request.
				// Otherwise the footer is first set to no-more so load-more cannot fire during the
				// reload, and resetFooter restores it if the result says there is more.
				if (!isDataLoading()) {
					listView.setNoMoreData();
					reloadOrders();
				} else {
					stopRefresh();
				}
			}
		});

		// The first load is started by simulating a pull, so it goes through the same refresh
		// listener and the same footer handling as a user pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * Called after each successful load. With no more data the footer is disabled; otherwise a
	 * fresh load-more listener is installed.
	 */
	private void resetFooter(boolean moreData) {
		if (!moreData) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					boolean loadMore = false;
					// Refuses while a load-more or a pull refresh is running. The return value
					// reports whether a request was actually started.
					if (!isDataLoading() && !isRefreshing()) {
						// lastResult is the last successful page result, so a failed load-more
						// leaves it unchanged and the next attempt resumes from the same point.
						orderAsyncTask.loadMorePlacedOrders(type, lastResult, new LoaderCallback());
						loadMore = true;
					}
					return loadMore;
				}
			});
		}
	}

	private void reloadOrders() {
		orderAsyncTask.loadNewPlacedOrders(type, new LoaderCallback());
	}

	/**
	 * Reports only the footer's load-more state; a pull refresh in progress is checked separately
	 * by isRefreshing.
	 */
	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Ends a visible refresh or a load-more, so a failed load-more does not block later refreshes.
	 */
	private void destroyLoading() {
		if (isRefreshing() || isDataLoading()) {
			listView.onRefreshComplete();
		}
	}

	private void stopRefresh() {
		destroyLoading();
	}

	/**
	 * Null-tolerant comparison: only the exact string "0" counts as received, and null yields
	 * false.
	 */
	public static boolean isReceivedOrder(String type) {
		return StringUtils.equals(type, "0");
	}

	/**
	 * A single callback type serves both full reloads and load-mores, so each result is handled
	 * the same way whichever started it.
	 */
	class LoaderCallback implements OrderAsyncTask.PlacedOrderListCallback {

		@Override
		public void handle(Exception e, OrderOrderMetas metaResult, int page, boolean more) {
			// 去除顶部进度条
			findViewById(R.id.header_progress).setVisibility(View.GONE);

			// On error the list, lastResult and footer are left untouched, but the header progress
			// and the loading state are still cleared below.
			if (e != null) {
				notice(getString(R.string.order_get_failed) + ":" + e.getMessage());
			} else {
				// setList replaces the adapter's whole list with this result's items rather than
				// appending, and the page argument is not used here.
				adapter.setList(metaResult.getItems(), more);
				lastResult = metaResult;

				// 处理footer
				resetFooter(more);
			}

			// 停止刷新
			destroyLoading();
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Binds OrderOrderMeta rows to recycled item views through a ViewHolder stored as each row's
	 * tag.
	 */
	class OrderPlacedListAdapter extends BaseAdapter {

		/**
		 * Raw list whose elements getView casts to OrderOrderMeta.
		 */
		private List orderList;

		private LayoutInflater layoutInflater;

		private boolean haveMoreData;

		private Activity activity;

		/**
		 * Colours for the status label: red for status 0 (unconfirmed), green for any other
		 * status.
		 */
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");

		public OrderPlacedListAdapter(List list, boolean more, LayoutInflater layoutInflater) {
			this.orderList = list;
			this.haveMoreData = more;
			this.layoutInflater = layoutInflater;
		}

		public void setList(List list, boolean more) {
			this.orderList = list;
			this.haveMoreData = more;
			notifyDataSetChanged();
		}

		public List getList() {
			return orderList;
		}


		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderOrderMeta orderOrderMeta = (OrderOrderMeta) orderList.get(position);
			// A convertView is reused only when it carries a ViewHolder tag. Otherwise images held
			// by the old view are recycled and a new row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				ImageWorker.recycleImageViewChilds(convertView);
				convertView = createView();
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.setData(orderOrderMeta);
			return convertView;
		}

		private View createView() {
			// Inflated without a parent; the ViewHolder built from it is stored as the row's tag,
			// which getView relies on.
			View layout = layoutInflater.inflate(R.layout.order_placed_list_item, null);
			ViewHolder holder = new ViewHolder(layout);
			layout.setTag(holder);
			return layout;
		}

		class ViewHolder {

			View view;

			TextView name_title, text_name, text_order_name, text_order_state, text_create_time;

			public ViewHolder(View view) {
				this.view = view;
				name_title = (TextView) view.findViewById(R.id.name_title);
				text_name = (TextView) view.findViewById(R.id.text_name);
				text_order_name = (TextView) view.findViewById(R.id.text_order_name);
				text_create_time = (TextView) view.findViewById(R.id.text_create_time);
				text_order_state = (TextView) view.findViewById(R.id.text_order_state);
			}

			/**
			 * Received orders show the customer title, the name from the data map and the placed
			 * time. Placed orders show the owner's name only when both item and owner exist;
			 * otherwise the name is blanked. They also show the created time.
			 */
			public void setData(final OrderOrderMeta orderOrderMeta) {
				if (isReceivedOrder(type)) {
					name_title.setText(getString(R.string.order_customer_title));
					text_name.setText(orderOrderMeta.getData().get(FIELDS_NAME));
					text_create_time.setText(String.format(getString(R.string.order_placed_time),
							DateUtils.format(orderOrderMeta.getCreateTime())));
				} else {
					if (orderOrderMeta.getItem() != null && orderOrderMeta.getItem().getOwner() != null) {
						name_title.setText(getString(R.string.order_owner_name_title));
						text_name.setText(orderOrderMeta.getItem().getOwner().getName());
					} else {
						text_name.setText("");
					}
					text_create_time.setText(String.format(getString(R.string.order_created_time),
							DateUtils.format(orderOrderMeta.getCreateTime())));
				}								
				text_order_name.setText(orderOrderMeta.getTitle());
				// Only status 0 is treated as unconfirmed; every other value shows as confirmed.
				if (orderOrderMeta.getStatus() == 0) {
					text_order_state.setText(getString(R.string.order_state_unconfirm));
					text_order_state.setTextColor(red);
				} else {
					text_order_state.setText(getString(R.string.order_state_confirmed));
					text_order_state.setTextColor(green);
				}		

				// A new click listener is set on every bind, replacing the previous one, so a
				// recycled row always opens the order it currently shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String orderId = orderOrderMeta.getOrderId();
						// The type is passed on so the detail screen shows the same received or
						// placed view, and its result comes back through onActivityResult.
						OrderPlacedDetailActivity.startForResult(getActivity(), orderId, type, REQUEST_SHOW_DETAIL);
					}
				});

			}
		}
	}
}
