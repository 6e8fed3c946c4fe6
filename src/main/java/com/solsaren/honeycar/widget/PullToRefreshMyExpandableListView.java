/*
 * Wraps a MyExpandableListView in a pull-to-refresh container. It reports the container's own
 * scroll, not the inner list's, to an optional listener. The inner list keeps its own, separate
 * listener.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a MyExpandableListView; reports its own scrolling (negative top while
 * the refresh header is pulled out) to an OnScrollChangeListener.
 */
public class PullToRefreshMyExpandableListView extends PullToRefreshAdapterViewBase<MyExpandableListView> {

	public interface OnScrollChangeListener {
		void onScrollChanged(int left, int top, int oldLeft, int oldTop);
	}

	private OnScrollChangeListener onScrollChangeListener;

	public PullToRefreshMyExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshMyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
		this.onScrollChangeListener = onScrollChangeListener;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		// Vertical makes pulls run along the list's vertical axis.
		return Orientation.VERTICAL;
	}

	@Override
	protected MyExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		MyExpandableListView lv = new MyExpandableListView(context, attrs);
		// The inner list gets the platform list id so it can be looked up as android.R.id.list.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangeListener != null) {
			onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
