/*
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget): a small working wheel. It shows the
 * current item of its adapter with up to two items above and below (dimmed), keeps the current item,
 * and tells its changing listeners when the current item changes. A vertical drag of one row moves
 * the wheel by one item; a tap on a shown item makes it current. As in android-wheel, a new adapter
 * keeps the current index and setCurrentItem ignores an index out of range.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

    /**
     * Five rows are always shown here; the library's visible item count can be changed with
     * setVisibleItems.
     */
    private static final int SIDE_ITEMS = 2;

    private WheelViewAdapter adapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private float touchY;
    private boolean dragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The wheel jumps at once here; there is no cyclic wrap and no animated setCurrentItem as in
     * the library.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - SIDE_ITEMS; i <= currentItem + SIDE_ITEMS; i++) {
            View row;
            if (i >= 0 && i < adapter.getItemsCount()) {
                // convertView is always null here, so adapters never get a view to reuse; the
                // library recycles item views.
                row = adapter.getItem(i, null, this);
                row.setAlpha(i == currentItem ? 1f : 0.4f);
                row.setSelected(i == currentItem);
                final int index = i;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index);
                    }
                });
            } else {
                TextView empty = new TextView(getContext());
                empty.setGravity(Gravity.CENTER);
                row = empty;
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = event.getY();
            dragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return Math.abs(event.getY() - touchY) >= rowHeight() / 2f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchY = event.getY();
            dragged = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging moves by whole rows with no fling or scrolling listeners, unlike the
            // library's smooth scroll.
            int steps = (int) ((touchY - event.getY()) / rowHeight());
            if (steps != 0 && adapter != null) {
                dragged = true;
                touchY -= steps * rowHeight();
                int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
                setCurrentItem(target);
            }
            return true;
        default:
            return super.onTouchEvent(event) || dragged;
        }
    }

    private int rowHeight() {
        return Math.max(1, getHeight() / (2 * SIDE_ITEMS + 1));
    }
}
