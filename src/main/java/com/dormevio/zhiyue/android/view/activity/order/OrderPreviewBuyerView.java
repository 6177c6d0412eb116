/*
 * initView rebuilds the form and the inputs map together. getUnfinishedFields, checkIsMobileNumber
 * and getUserInput all read that map, so they only see the rows of the last initView. When
 * needBuyer is false or no fields are given the map stays empty: nothing counts as unfinished, the
 * phone check passes and the user input is empty.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The buyer form: one row (title and input) per order field, added to lay_preview_buyer of the
 * activity's layout. Inputs are keyed by field name. Every field must be filled, and the field
 * named "tel", when filled, must be a mobile number.
 */
public class OrderPreviewBuyerView {
	/**
	 * Field name whose input checkIsMobileNumber checks.
	 */
	static final String FIELD_TEL = "tel";

	Activity activity;
	boolean needBuyer;
	boolean canEdit;
	/**
	 * Field name to input, in field order; a repeated field name keeps only the last row's input.
	 */
	final Map<String, EditText> inputs = new LinkedHashMap<String, EditText>();

	/**
	 * The rows are built from the fields handed to initView; the fields given here are not used.
	 */
	public OrderPreviewBuyerView(Activity activity, boolean needBuyer, boolean canEdit,
			List<OrderFieldMeta> fields) {
		this.activity = activity;
		this.needBuyer = needBuyer;
		this.canEdit = canEdit;
	}

	/**
	 * Builds the rows anew for these fields, filled from userInfo (by field name) when given.
	 */
	public void initView(List<OrderFieldMeta> fields, Map<String, String> userInfo) {
		LinearLayout layBuyer = (LinearLayout) activity.findViewById(R.id.lay_preview_buyer);
		layBuyer.removeAllViews();
		// Cleared together with the rows, so the readers never see inputs from an earlier build.
		inputs.clear();
		if (!needBuyer) {
			layBuyer.setVisibility(View.GONE);
			return;
		}
		layBuyer.setVisibility(View.VISIBLE);
		if (fields == null) {
			return;
		}
		for (OrderFieldMeta field : fields) {
			View row = activity.getLayoutInflater().inflate(R.layout.order_preview_buyer_item, layBuyer, false);
			((TextView) row.findViewById(R.id.text_field_title)).setText(field.getTitle());
			EditText input = (EditText) row.findViewById(R.id.edit_field_value);
			if (userInfo != null && userInfo.get(field.getName()) != null) {
				input.setText(userInfo.get(field.getName()));
			}
			// Without canEdit the rows are still built and only disabled, so their prefilled text
			// is still returned by getUserInput and counted by getUnfinishedFields.
			input.setEnabled(canEdit);
			layBuyer.addView(row);
			inputs.put(field.getName(), input);
		}
	}

	/**
	 * Names of the fields left blank; empty when there is no buyer form.
	 */
	public Set<String> getUnfinishedFields() {
		Set<String> unfinished = new HashSet<String>();
		for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
			if (StringUtils.isBlank(entry.getValue().getText().toString())) {
				unfinished.add(entry.getKey());
			}
		}
		return unfinished;
	}

	/**
	 * True unless the "tel" field holds something other than 11 digits starting with 1.
	 */
	public boolean checkIsMobileNumber() {
		EditText tel = inputs.get(FIELD_TEL);
		if (tel == null) {
			return true;
		}
		String value = tel.getText().toString().trim();
		// The value is trimmed first, so " 10000000000 " passes, and "1234567890", only 10 digits,
		// fails. An empty value passes here and is left to getUnfinishedFields.
		return value.length() == 0 || value.matches("1\\d{10}");
	}

	public TreeMap<String, String> getUserInput() {
		// A TreeMap, so entries come out sorted by field name, not in form order; every value is
		// trimmed.
		TreeMap<String, String> input = new TreeMap<String, String>();
		for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
			input.put(entry.getKey(), entry.getValue().getText().toString().trim());
		}
		return input;
	}
}
