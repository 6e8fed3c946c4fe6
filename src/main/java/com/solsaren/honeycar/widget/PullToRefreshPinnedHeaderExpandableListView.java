/*
 * Puts a PinnedHeaderExpandableListView, built from the same XML attributes, inside a
 * pull-to-refresh container that pulls vertically.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a PinnedHeaderExpandableListView.
 */
public class PullToRefreshPinnedHeaderExpandableListView extends PullToRefreshAdapterViewBase<PinnedHeaderExpandableListView> {

	public PullToRefreshPinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshPinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected PinnedHeaderExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		PinnedHeaderExpandableListView lv = new PinnedHeaderExpandableListView(context, attrs);
		// This uses the same id as the other pull-to-refresh list, so a lookup by
		// android.R.id.list finds the inner list.
		lv.setId(android.R.id.list);
		return lv;
	}
}
