/*
 * Adapter for the clip spinner. The closed spinner uses the row layout given to the constructor,
 * and the dropdown draws single-choice rows with a check on the current selection. Positions must
 * match the clip list the names came from, because ClipSpinner maps positions back to clips.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import java.util.List;

/**
 * The clip names of the publish-clip spinner; the dropdown marks the selected clip.
 */
public class ClipSpinAdapter extends ArrayAdapter<String> {

	LayoutInflater inflater;
	Spinner spinner;

	public ClipSpinAdapter(Context context, int textViewResourceId, List<String> items,
			LayoutInflater inflater, Resources resources, Spinner spinner) {
		super(context, textViewResourceId, items);
		this.inflater = inflater;
		this.spinner = spinner;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused; a row is inflated from the platform's single-choice layout
			// only when none is given.
			view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		text.setText(getItem(position));
		// The selection is read from the spinner each time a row is drawn, so the check follows it
		// whenever the dropdown is redrawn.
		text.setChecked(position == spinner.getSelectedItemPosition());
		return view;
	}
}
