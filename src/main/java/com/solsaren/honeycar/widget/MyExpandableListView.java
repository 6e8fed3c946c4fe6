/*
 * Forwards every scroll change to one optional listener, so another view can follow the list's
 * scroll position.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that reports scrolling (list scrolls and scrollTo) to an
 * OnScrollChangeListener; AbsListView calls onScrollChanged whenever its items scroll.
 */
public class MyExpandableListView extends ExpandableListView {

	public interface OnScrollChangeListener {
		void onScrollChanged(int left, int top, int oldLeft, int oldTop);
	}

	/**
	 * Only one listener is held: setting another replaces it, and setting null stops the reports.
	 */
	private OnScrollChangeListener onScrollChangeListener;

	public MyExpandableListView(Context context) {
		super(context);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the list has finished its own scroll handling before the listener
		// sees the values.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
