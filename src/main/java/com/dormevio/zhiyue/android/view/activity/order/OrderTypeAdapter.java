/*
 * Adapter that shows one row per OrderTypeMeta with the type's name. Its list can be swapped in
 * later through setList. Rows are recycled through a ViewHolder stored in the view tag. Tapping a
 * row runs VersionChecker.checkOrderType with the stored activity and opens OrderListActivity only
 * when that check returns true.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;

import java.util.List;

public class OrderTypeAdapter extends BaseAdapter {
	private List typeList;
	private LayoutInflater layoutInflater;
	private Activity context;
	
	/**
	 * Keeps the given list reference, not a copy, and tells the list view to redraw.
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

	public View getView(int index, View convert, ViewGroup parent) {
		OrderTypeMeta meta = (OrderTypeMeta) getItem(index);

		View view = null;
		ViewHolder viewHolder = null;
		// Only views that carry a ViewHolder tag are reused. Others are replaced by createView,
		// which always sets the tag, so the cast below always finds a holder.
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

	private View createView() { 
		View view = layoutInflater.inflate(R.layout.vip_order_type_item, null);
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
		 * Rebinds the click listener on every bind so a recycled row opens the type it currently
		 * shows, not the one it showed before.
		 */
		public void setData(final OrderTypeMeta orderTypeMeta) {
			text_type_name.setText(orderTypeMeta.getName());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String orderTypeId = orderTypeMeta.getId();
					String orderTypeName = orderTypeMeta.getName();
					// context is the activity passed to the constructor. When the check returns
					// false, the tap does nothing further here.
					boolean canOrder = VersionChecker.checkOrderType(context, orderTypeId);
					if (canOrder)
						OrderListActivity.start(context, orderTypeId, orderTypeName);
				}
			});
		}

	}
}
