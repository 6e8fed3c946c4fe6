/*
 * Draws the pinned header itself in dispatchDraw, after the rows, so it paints over them without
 * being a child of the list. The group under the first visible row is tracked in headerGroup. The
 * listener fills the header only when that group changes.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned at its top. The
 * header view comes from OnHeaderUpdateListener.getPinnedHeader() and is filled by
 * updatePinnedHeader() whenever the first visible group changes; the next group's header pushes
 * it up. The pinned header takes no taps (they reach the list below it).
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private OnHeaderUpdateListener headerUpdateListener;
	private View headerView;
	/**
	 * -1 means no header has been filled yet, so the next draw always calls updatePinnedHeader.
	 */
	private int headerGroup = -1;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		headerView = listener == null ? null : listener.getPinnedHeader();
		// Resetting the group forces the new header to be filled and laid out on the next draw.
		headerGroup = -1;
		invalidate();
	}

	public void setOnGroupClickListener(OnGroupClickListener listener, boolean isHeaderGroupClickable) {
		setOnGroupClickListener(listener);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// When there is no header or no rows, the group is -1 and nothing is drawn over the list.
		int group = headerView == null || getChildCount() == 0 ? -1
				: getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group < 0) {
			headerGroup = -1;
			return;
		}
		if (group != headerGroup) {
			headerGroup = group;
			headerUpdateListener.updatePinnedHeader(headerView, group);
			// The header is measured to the list's width with a free height and laid out at the
			// top. This happens only when the group changes.
			headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
		}
		// The next group's header pushes the pinned one up as it reaches it.
		int headerTop = 0;
		int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
		View next = getChildAt(nextFlat - getFirstVisiblePosition());
		if (next != null && next.getTop() < headerView.getHeight()) {
			// For example, with a 60 px header and the next group's row at top 40, headerTop
			// becomes -20 and the header slides 20 px up.
			headerTop = next.getTop() - headerView.getHeight();
		}
		canvas.save();
		canvas.translate(0, headerTop);
		headerView.draw(canvas);
		canvas.restore();
	}
}
