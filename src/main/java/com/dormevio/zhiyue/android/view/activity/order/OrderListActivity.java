/*
 * Shows the orders of one order type in a scrolling list and lets the user create a new order or
 * open an existing one. start passes the type id and display name as extras; onCreate reads them
 * into fields, labels the header and the create button with the name, and hands the list, a
 * progress view and the type id to an OrderListLoader. Each batch the loader reports replaces the
 * adapter's rows and is kept in lastResult. Any child screen that returns RESULT_OK makes the list
 * refresh.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FrameActivity {

	LoadMoreListView listView;
	OrderListLoader orderListLoader;
	String orderTypeId;
	String orderTypeName;
	LayoutInflater layoutInflater;
	OrderListAdapter adapter;
	/**
	 * The most recent batch passed to onNewData; it is null until the loader first reports data.
	 */
	OrderItemMetas lastResult = null;

	/* static data for start */

	static final String OrderTypeId = "orderTypeId";
	/**
	 * Extra keys shared by start and onCreate; both sides must use these same constants, or
	 * onCreate reads null.
	 */
	static final String OrderTypeName = "orderTypeName";

	/**
	 * Request codes passed to child screens. onActivityResult ignores them and checks only the
	 * result code, so a new order and a change made from a preview both trigger a refresh.
	 */
	static final int REQUEST_CREATE = 0;
	static final int REQUEST_LIST = 1;

	public static void start(Context ctx, String orderTypeId,
			String orderTypeName) {

		Intent intent = new Intent(ctx, OrderListActivity.class);

		intent.putExtra(OrderTypeId, orderTypeId);
		intent.putExtra(OrderTypeName, orderTypeName);

		ctx.startActivity(intent);
	}

	/* header menu bar */

	public void btnActionHeaderLeft(View target) {
		finish();
	};

	/* process result which from deep */

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			listView.setRefreshing();
		}
	}

	/* life cycle */

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_order_list);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		orderTypeId = getIntent().getStringExtra(OrderTypeId);
		orderTypeName = getIntent().getStringExtra(OrderTypeName);

		listView = (LoadMoreListView) findViewById(R.id.list_order);

		TextView title = (TextView) findViewById(R.id.text_header_title);
		title.setText(orderTypeName);

		TextView textCreateOrder = (TextView) findViewById(R.id.text_create_order);
		textCreateOrder.setText(String.format(getString(R.string.order_create_order),
				orderTypeName));

		TextView textListTitle = (TextView) findViewById(R.id.text_list_title);
		textListTitle.setText(String.format(getString(R.string.order_list_title),
				orderTypeName));

		RelativeLayout button = (RelativeLayout) findViewById(R.id.lay_create_order);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item id is null here, while the preview passes a real id with its update
				// code, so this opens the editor to create a new order of this type.
				OrderDetailEditActivity.start(getActivity(), null, orderTypeId,
						orderTypeName, REQUEST_CREATE);
			}
		});

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter starts with an empty list so the screen can draw before the loader answers;
		// it keeps the type id for the row click handler.
		adapter = new OrderListAdapter(new ArrayList(0), orderTypeId, true,
				layoutInflater, getActivity());

		listView.setAdapter(adapter);

		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
				.getZhiyueModel();
		orderListLoader = new OrderListLoader(zhiyueModel, listView,
				findViewById(R.id.header_progress), orderTypeId,
				new OrderListLoader.Callback() {

					@Override
					public void onNewData(OrderItemMetas newItems,
							boolean hasMore) {
						// setList swaps in the list object itself, so after this call the adapter
						// shows exactly the items in newItems and earlier rows are dropped.
						adapter.setList(newItems.getItems(), hasMore);

						lastResult = newItems;
					}

					@Override
					public void onFail(String msg) {
						// The loader's error text is appended to a fixed prefix and shown as a
						// notice; the rows already shown stay in place.
						notice("获取订单失败:" + msg);
					}
				});
	}

	/**
	 * The adapter reads rows straight from itemList. It must hold OrderItemMeta elements, because
	 * getView casts each one without a check.
	 */
	class OrderListAdapter extends BaseAdapter {
		/**
		 * setList replaces this reference while append adds to whatever list is current, so after
		 * a setList call, append writes into the list the caller passed in.
		 */
		private java.util.List itemList;
		private LayoutInflater layoutInflater;
		private String orderTypeId;
		private boolean hasMore;
		private Activity activity;
		

		public void append(List newList, boolean hasMore) {
			itemList.addAll(newList);
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		public void setList(List newList, boolean hasMore) {
			itemList = newList;
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		public List getList() {
			return itemList;
		}

		public OrderListAdapter(java.util.List itemList, String orderTypeId,
				boolean hasMore, LayoutInflater layoutInflater,
				Activity activity) {
			super();
			this.itemList = itemList;
			this.orderTypeId = orderTypeId;
			this.hasMore = hasMore;
			this.layoutInflater = layoutInflater;
			this.activity = activity;
		}

		@Override
		public int getCount() {

			return itemList.size();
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

			final OrderItemMeta orderItemMeta = (OrderItemMeta) itemList
					.get(position);

			// A view is reused only when it carries a tag. Otherwise its image children are
			// recycled through ImageWorker and a fresh row is inflated; createView tags that row
			// with its ViewHolder, which the next line reads back.
			if (convertView == null || convertView.getTag() == null) {

				ImageWorker.recycleImageViewChilds(convertView);
				convertView = createView();
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.setData(orderItemMeta);

			return convertView;
		}

		class ViewHolder {

			View view;

			TextView text_order_name;
			TextView text_create_time;
			TextView text_modify_time;

			public ViewHolder(View view) {
				this.view = view;

				text_order_name = (TextView) view
						.findViewById(R.id.text_order_name);
				text_create_time = (TextView) view
						.findViewById(R.id.text_create_time);
				text_modify_time = (TextView) view
						.findViewById(R.id.text_modify_time);
			}

			public void setData(final OrderItemMeta orderItemMeta) {

				text_order_name.setText(orderItemMeta.getTitle());

				text_create_time.setText(String.format(
						activity.getString(R.string.order_created_time),
						DateUtils.format(orderItemMeta.getCreateTime())));

				// 是否有修改时间
				boolean hasModifyTime = 0 != orderItemMeta.getUpdateTime();
				// An update time of 0 means the order was never modified. For example,
				// getUpdateTime() of 0 shows order_do_not_modify_time, while any other value is
				// formatted with DateUtils into order_modified_time.
				if (hasModifyTime) {
					text_modify_time.setText(String.format(
							activity.getString(R.string.order_modified_time),
							DateUtils.format(orderItemMeta.getUpdateTime())));
				} else {
					text_modify_time.setText(activity
							.getString(R.string.order_do_not_modify_time));
				}

				// The listener is set again on every bind, so a recycled row opens the order it
				// shows now rather than the one it was first built for. The preview gets
				// REQUEST_LIST as its request code.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String orderItemId = orderItemMeta.getItemId();

						OrderPreviewActivityFactory.startForList(
								getActivity(), orderTypeId, orderTypeName,
								orderItemId, REQUEST_LIST);
					}
				});
			}

		}

		private View createView() {
			// The view is inflated with a null parent, so the layout parameters on the row's XML
			// root are not resolved against the list.
			View view = layoutInflater.inflate(R.layout.vip_order_list_item,
					null);

			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);

			return view;
		}
	}
}
