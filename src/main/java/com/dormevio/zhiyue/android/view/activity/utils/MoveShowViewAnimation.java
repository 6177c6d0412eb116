/*
 * onTouch is called from the row's touch handling with each event. It records the down point,
 * allows at most one swipe per gesture and treats a short press without movement as a tap. shown
 * records whether the delete button is out, so a left swipe while shown or a right swipe while
 * hidden does nothing. show and hide each start a pair of the constructor's animation resources,
 * all with the same duration.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Swipe handling of a row: a swipe left slides the move area and shows the delete button, a swipe
 * right slides it back and hides the button, a tap calls the ClickCallback.
 */
public class MoveShowViewAnimation {

	public interface ClickCallback {
		void onClick(View view);
	}

	int duration;
	int animMoveRes;
	int animBackRes;
	int animShowRes;
	int animGoneRes;
	ClickCallback clickCallback;

	/**
	 * Down point of the current gesture; moves and the up are measured from it.
	 */
	float downX;
	float downY;
	/**
	 * Set by the first qualifying move, so one gesture triggers at most one show or hide and its
	 * up is not taken as a tap.
	 */
	boolean swiped;
	boolean shown = false;

	public MoveShowViewAnimation(int duration, int animMoveRes, int animBackRes, int animShowRes,
			int animGoneRes, ClickCallback clickCallback) {
		this.duration = duration;
		this.animMoveRes = animMoveRes;
		this.animBackRes = animBackRes;
		this.animShowRes = animShowRes;
		this.animGoneRes = animGoneRes;
		this.clickCallback = clickCallback;
	}

	/**
	 * Handles one touch event of the row; returns true when it took the event.
	 */
	public boolean onTouch(View row, MotionEvent event, final Button deleteButton, LinearLayout moveArea) {
		// The touch slop is in pixels, scaled for the screen density.
		int touchSlop = ViewConfiguration.get(row.getContext()).getScaledTouchSlop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swiped = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// A swipe needs more than twice the slop horizontally and more horizontal than
			// vertical travel. Example: with slop 8, dx -20 and dy 5 show the button, while dx -14
			// is not yet a swipe.
			if (!swiped && Math.abs(dx) > touchSlop * 2 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swiped = true;
				if (dx < 0 && !shown) {
					show(row, deleteButton, moveArea);
				} else if (dx > 0 && shown) {
					hide(row, deleteButton, moveArea);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A tap allows up to one slop of travel each way; between one and two slops the
			// gesture is neither a tap nor a swipe.
			if (!swiped && Math.abs(event.getX() - downX) <= touchSlop
					&& Math.abs(event.getY() - downY) <= touchSlop) {
				clickCallback.onClick(row);
			}
			return true;
		// Taken but ignored; swiped is reset on the next down.
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		// Any other action is not consumed.
		return false;
	}

	void show(View row, Button deleteButton, LinearLayout moveArea) {
		shown = true;
		// Fill-after keeps the move area drawn at its end position; with a view animation the view
		// itself does not move.
		moveArea.startAnimation(load(row, animMoveRes, true));
		deleteButton.setVisibility(View.VISIBLE);
		// Made visible before its animation starts, so the show animation is drawn.
		deleteButton.startAnimation(load(row, animShowRes, false));
	}

	void hide(View row, final Button deleteButton, LinearLayout moveArea) {
		shown = false;
		moveArea.startAnimation(load(row, animBackRes, true));
		// The button goes GONE only when this animation ends, so it stays visible while it
		// animates out.
		Animation gone = load(row, animGoneRes, false);
		gone.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				deleteButton.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		deleteButton.startAnimation(gone);
	}

	Animation load(View row, int animRes, boolean fillAfter) {
		Animation animation = AnimationUtils.loadAnimation(row.getContext(), animRes);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		return animation;
	}
}
