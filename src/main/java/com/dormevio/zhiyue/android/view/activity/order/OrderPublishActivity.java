/*
 * Lists the available order types so the user can start creating a new order of one type. The
 * adapter starts with an empty list, and the asynchronous type fetch swaps in the result through
 * setList once it arrives. Each row shows the type name after the create_new text. Tapping a
 * reservation or product type opens OrderDetailEditActivity directly, and any other type goes to
 * VersionChecker.checkOrderType.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class OrderPublishActivity extends FrameActivity {

	/**
	 * Starts the screen with a plain intent that carries no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, OrderPublishActivity.class);
		context.startActivity(intent);
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_order);

		super.initSlidingMenu(false);

		ListView listView = (ListView) findViewById(R.id.list_type);
		// The adapter begins with an empty list, so the list shows no rows until the fetch
		// succeeds. It is final so the callback below can hand the fetched types to it.
		final OrderTypeAdapter adapter = new OrderTypeAdapter(
				new ArrayList(0), getLayoutInflater(), getActivity());
		listView.setAdapter(adapter);

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {

			@Override
			public void onBegin() {
				// onBegin shows the header spinner, and handle hides it again as its first step.
				findViewById(R.id.header_progress).setVisibility(
						View.VISIBLE);
			}

			@Override
			public void handle(Exception e,
					OrderTypeMetas orderTypeMetas) {
				// The spinner is hidden before any check, so it never stays visible after an error
				// or an empty result.
				findViewById(R.id.header_progress).setVisibility(
						View.GONE);

				// An exception is checked first, then a null or empty result. Both failures only
				// show a notice and leave the empty list in place.
				if (e != null) {
					notice("获取分类失败:" + e.getMessage());
					return;
				}
				if (orderTypeMetas == null
						|| orderTypeMetas.size() == 0) {
					notice("获取分类失败");
					return;
				}

				// Replaces the adapter's list with the fetched items and refreshes the view.
				adapter.setList(orderTypeMetas.getItems());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adapter that binds OrderTypeMeta rows for the publish screen.
	 */
	class OrderTypeAdapter extends BaseAdapter {
		private List typeList;
		private LayoutInflater layoutInflater;
		private Activity context;
		
		/**
		 * Stores the given list reference, not a copy, and notifies the list view so it redraws
		 * with the new count.
		 */
		public void setList(List list) {
			this.typeList = list;
			notifyDataSetChanged();
		}
		
		public List getList() {
			return typeList;
		}

		public OrderTypeAdapter(List list, LayoutInflater layoutInflater, Activity context) {
			this.typeList = list;
			this.layoutInflater = layoutInflater;
			this.context = context;
		}

		public int getCount() {
			return typeList.size();
		}

		public Object getItem(int index) {
			return typeList.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		/**
		 * A recycled view is reused only if it carries a ViewHolder tag. Any other view is
		 * replaced by createView, which always sets the tag, so the cast below always finds a
		 * holder.
		 */
		public View getView(int index, View convert, ViewGroup parent) {
			OrderTypeMeta meta = (OrderTypeMeta) getItem(index);

			View view = null;
			ViewHolder viewHolder = null;
			if (convert == null || convert.getTag() == null) {
				ImageWorker.recycleImageViewChilds(convert);
				view = createView();
			} else {
				view = convert;
			}
			viewHolder = (ViewHolder) view.getTag();
			viewHolder.setData(meta);
			return view;
		}

		/**
		 * Inflates the row without a parent and attaches its holder as the view tag.
		 */
		private View createView() { 
			View view = layoutInflater.inflate(R.layout.link_item, null);
			ViewHolder holder = new ViewHolder(view);

			view.setTag(holder);
			return view;
		}

		class ViewHolder {

			View view;
			TextView text_type_name;

			public ViewHolder(View view) {
				this.view = view;
				text_type_name = (TextView) view.findViewById(R.id.text_type_name);

			}

			/**
			 * setData runs on every bind and sets a new click listener each time. This is needed
			 * because row views are recycled, and each listener captures the meta of the row it is
			 * currently showing.
			 */
			public void setData(final OrderTypeMeta orderTypeMeta) {
				text_type_name.setText(getString(R.string.create_new) + orderTypeMeta.getName());
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reservation and product types make the same call: null as the second
						// argument and 0 as the last one.
						if (orderTypeMeta.getId().equals(OrderTypeMeta.RESERVATION)) {
							OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
						} else if (orderTypeMeta.getId().equals(OrderTypeMeta.PRODUCT)) {
							OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
						} else {
							// Here the boolean returned by checkOrderType is not used. In
							// OrderTypeAdapter, a true result is what opens OrderListActivity.
							VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
						}
					}
				});
			}

		}
	}
}
