package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for Android-PullToRefresh 2.x (com.handmark.pulltorefresh.library). The served 2.1.1
 * apklib never runs the refresh listener from setRefreshing() and makes these members final. This one wraps the refreshable view in a LinearLayout; setRefreshing() and
 * a pull down at the top of the view start a refresh and run the listener; onRefreshComplete()
 * ends it. It draws no header of its own.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	T refreshableView;
	OnRefreshListener<T> onRefreshListener;
	boolean refreshing = false;

	float downY;
	boolean pulling = false;
	int touchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the view is scrolled to its top, so a pull down means refresh.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Starts a refresh and runs the listener, unless a refresh is already running.
	 */
	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a pull down at the top is caught here; the library's modes for pulling from the
			// end are not imitated.
			if (!refreshing && isReadyForPull() && event.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
			if (action == MotionEvent.ACTION_UP && event.getY() - downY > touchSlop * 4) {
				setRefreshing();
			}
		}
		return true;
	}
}
