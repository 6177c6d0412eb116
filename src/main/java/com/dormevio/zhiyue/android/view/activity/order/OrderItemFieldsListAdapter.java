/*
 * Keeps the check state in a set of field names rather than in the row views, so recycled check
 * boxes can be rebound from it and getSelectedFields can read it whatever rows are on screen.
 * setList replaces the list and the set, then refreshes the list. getView rebinds a row and
 * attaches a listener that edits the set.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A checklist of an order type's buyer fields, one 45dp check box row per field. The rows of
 * the selected fields start checked; getSelectedFields returns the names of the checked ones.
 */
public class OrderItemFieldsListAdapter extends BaseAdapter {
	private List<OrderFieldMeta> fields;
	/**
	 * Matching is by name, so two fields with the same name check and uncheck together. A selected
	 * field missing from the list stays in here but is never returned.
	 */
	private final Set<String> checkedNames = new HashSet<String>();
	private final LayoutInflater layoutInflater;

	public OrderItemFieldsListAdapter(List<OrderFieldMeta> fields, List<OrderFieldMeta> selectedFields,
			LayoutInflater layoutInflater) {
		this.layoutInflater = layoutInflater;
		setList(fields, selectedFields);
	}

	public void setList(List<OrderFieldMeta> allFields, List<OrderFieldMeta> selectedFields) {
		this.fields = allFields;
		// Cleared before refilling, so checks from the previous list do not carry over; a null
		// selectedFields leaves every row unchecked.
		checkedNames.clear();
		if (selectedFields != null) {
			for (OrderFieldMeta field : selectedFields) {
				checkedNames.add(field.getName());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Names of the checked fields, in the order of the list.
	 */
	public ArrayList<String> getSelectedFields() {
		ArrayList<String> names = new ArrayList<String>();
		// Walks the list, not the set, which keeps list order and drops names the list lacks: with
		// fields a, b, c and a, c checked the result is [a, c].
		for (OrderFieldMeta field : fields) {
			if (checkedNames.contains(field.getName())) {
				names.add(field.getName());
			}
		}
		return names;
	}

	@Override
	public int getCount() {
		return fields.size();
	}

	@Override
	public Object getItem(int position) {
		return fields.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderFieldMeta field = fields.get(position);
		// convertView is reused as the check box itself, so the root of
		// order_item_fields_list_item must be a CheckBox.
		CheckBox checkBox = (CheckBox) convertView;
		if (checkBox == null) {
			checkBox = (CheckBox) layoutInflater.inflate(R.layout.order_item_fields_list_item, parent, false);
		}
		// The old listener is removed first, so setChecked does not touch the previous row's field.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(field.getTitle());
		checkBox.setChecked(checkedNames.contains(field.getName()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedNames.add(field.getName());
				} else {
					checkedNames.remove(field.getName());
				}
			}
		});
		return checkBox;
	}
}
