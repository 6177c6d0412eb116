/*
 * Quantity stepper built from XML attributes as a horizontal LinearLayout. The minus and plus
 * buttons call changeCount with the count minus or plus one. changeCount drops negatives and
 * unchanged values, updates the text and then tells the listener. The count starts at 0, and the
 * listener hears only real changes.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * A quantity stepper: minus button, count, plus button. The count never goes below 0.
 */
public class IncreaseDecreaseCountView extends LinearLayout {

	public interface OnCountChangeListener {
		void onCountChange(int count);
	}

	/**
	 * Current quantity, which changeCount never lets fall below 0.
	 */
	int count = 0;
	Button btnDecrease;
	Button btnIncrease;
	TextView textCount;
	OnCountChangeListener onCountChangeListener;

	public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.increase_decrease_count_view, this, true);
		btnDecrease = (Button) findViewById(R.id.count_decrease);
		btnIncrease = (Button) findViewById(R.id.count_increase);
		textCount = (TextView) findViewById(R.id.count_value);
		btnDecrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(count - 1);
			}
		});
		btnIncrease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(count + 1);
			}
		});
		// Shows the starting 0 before any press.
		showCount();
	}

	public int getCount() {
		return count;
	}

	public void setOnCountChangeListener(OnCountChangeListener listener) {
		this.onCountChangeListener = listener;
	}

	/**
	 * Also enables or disables the buttons, which ViewGroup.setEnabled does not reach.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		btnDecrease.setEnabled(enabled);
		btnIncrease.setEnabled(enabled);
	}

	void changeCount(int newCount) {
		// From 0, a minus press asks for -1 and is dropped, so neither the text nor the listener
		// changes, and an unchanged value is dropped the same way.
		if (newCount < 0 || newCount == count) {
			return;
		}
		count = newCount;
		showCount();
		// The listener is optional, and it runs after the text already shows the new count.
		if (onCountChangeListener != null) {
			onCountChangeListener.onCountChange(count);
		}
	}

	void showCount() {
		textCount.setText(String.valueOf(count));
	}
}
