/*
 * Lets the user pick one existing order item of a given type and returns its id to the calling
 * activity. The caller passes the type id and name through startForResult. OrderListLoader fills
 * the adapter through its callback, and tapping a row stores itemId and calls finish, which turns
 * itemId into the activity result. Once all items are loaded, a trailing button row opens
 * OrderDetailEditActivity with REQUEST_CREATE, and a RESULT_OK return reloads the list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class OrderSelectActivity extends FrameActivity {
	/**
	 * Kept as a field so onActivityResult can reload the list after a new item is created.
	 */
	OrderListLoader orderListLoader;
	public static final String TYPE_ID = "TYPE_ID";
	public static final String TYPE_TITLE = "TYPE_TITLE";
	/**
	 * Key under which the selected item id is returned to the caller.
	 */
	public static final String ITEM_ID = "ITEM_ID";

	public static void startForResult(Activity context, String orderTypeId, String orderTypeName, int requestCode) {
		Intent intent = new Intent(context, OrderSelectActivity.class);
		intent.putExtra(TYPE_ID, orderTypeId);
		intent.putExtra(TYPE_TITLE, orderTypeName);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Stays null until a row is tapped; finish treats null as "nothing selected" and reports
	 * RESULT_CANCELED.
	 */
	String itemId = null;
	String orderTypeId;
	String orderTypeName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_order_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		orderTypeId = getIntent().getStringExtra(TYPE_ID);
		orderTypeName = getIntent().getStringExtra(TYPE_TITLE);
		LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.list_order);
		TextView textHeaderTitle = (TextView) findViewById(R.id.text_header_title);
		textHeaderTitle.setText(orderTypeName);
		final OrderListAdapter adapter = new OrderListAdapter(
				new ArrayList(0), true, getLayoutInflater());
		listView.setAdapter(adapter);
		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		// The loader receives the list view, the header progress view and the type id. Its
		// callback always replaces the whole list with setList, and hasMore decides whether the
		// create button row is shown.
		orderListLoader = new OrderListLoader(zhiyueModel, listView, findViewById(R.id.header_progress), orderTypeId, new OrderListLoader.Callback() {
			public void onNewData(OrderItemMetas result, boolean hasMore) {
				adapter.setList(result.getItems(), hasMore);
			}

			public void onFail(String message) {
				notice("获取订单失败:" + message);
			}
		});
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
	
	@Override
	public void finish() {
		// Both the header back button and a row click end here, so the result is set on every exit
		// through finish. The success notice appears only when an item was chosen.
		if (itemId == null) 
			getActivity().setResult(RESULT_CANCELED);
		else {
			Intent data = new Intent();
			data.putExtra(ITEM_ID, itemId);
			getActivity().setResult(RESULT_OK, data);
			notice(getString(R.string.order_select_success));
		}
		super.finish();
	}
	
	/**
	 * The same code launches the create screen from the button row and identifies its result
	 * below.
	 */
	final static int REQUEST_CREATE = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the create screen reloads. Cancelled results and other
		// request codes leave the list as it is.
		if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
			orderListLoader.reload(false);
		}
	}

	public class OrderListAdapter extends BaseAdapter {
		private List itemList;
		private boolean hasMore;
		private LayoutInflater layoutInflater;

		/**
		 * Adds into the current list object in place rather than replacing it.
		 */
		public void append(List list, boolean hasMore) {
			this.itemList.addAll(list);
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		public void setList(List list, boolean hasMore) {
			this.itemList = list;
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}
		
		public List getList() {
			return itemList;
		}

		public OrderListAdapter(List list, boolean hasMore,
				LayoutInflater layoutInflater) {
			this.itemList = list;
			this.hasMore = hasMore;
			this.layoutInflater = layoutInflater;
		}

		// once everything is loaded, one extra row holds the "create" button
		public int getCount() {
			// For example, with 3 items and hasMore false there are 4 rows, and row 3 is the
			// button. With hasMore true there are just 3 rows.
			return hasMore ? itemList.size() : itemList.size() + 1;
		}

		public Object getItem(int index) {
			// Returns null for every row; getView reads itemList directly.
			return null;
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(int index, View convert, ViewGroup parent) {
			View view = null;
			// The button row is inflated fresh on each call and never gets a tag. When it is
			// recycled as convert for an item row, it fails the tag check and a new item view is
			// created.
			if (!hasMore && index >= itemList.size())
				view = createButtonView();
			else {
				final OrderItemMeta orderItemMeta = (OrderItemMeta) itemList
						.get(index);
				ViewHolder viewHolder = null;
				if (convert == null || convert.getTag() == null) {
					ImageWorker.recycleImageViewChilds(convert);
					view = createView();
				} else {
					view = convert;
				}
				viewHolder = (ViewHolder) view.getTag();
				viewHolder.setData(orderItemMeta);
			}
			return view;
		}

		private View createButtonView() {
			View view = layoutInflater.inflate(
					R.layout.order_list_button_item, null);

			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					OrderDetailEditActivity.start(getActivity(), null,
							orderTypeId, orderTypeName, REQUEST_CREATE);
				}
			});
			return view;
		}

		private View createView() {
			View view = layoutInflater.inflate(R.layout.vip_order_list_item,
					null);
			// The arrow is hidden once at inflation, since setData never touches it.
			View imageTypeArrowRight = view
					.findViewById(R.id.image_type_arrow_right);
			imageTypeArrowRight.setVisibility(View.GONE);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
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
				text_create_time.setText(String.format(getActivity().getString(R.string.order_created_time),
						DateUtils.format(orderItemMeta.getCreateTime())));
				// An update time of 0 means the item was never modified, so a fixed text is shown
				// instead of a formatted date.
				if (0 != orderItemMeta.getUpdateTime()) {
					text_modify_time.setText(String.format(getActivity().getString(R.string.order_modified_time),
							DateUtils.format(orderItemMeta.getUpdateTime())));
				} else {
					text_modify_time.setText(getActivity().getString(R.string.order_do_not_modify_time));
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets the activity's itemId before finishing so finish returns it with
						// RESULT_OK.
						itemId = orderItemMeta.getItemId();
						finish();
					}
				});
			}
		}
	}
}
