/*
 * The RecyclerView passes every touch to this listener first. The listener finds the row under the
 * finger and asks a GestureDetector whether the event completes a single tap. Only then does it
 * report that row and its adapter position. It never claims the touch, so scrolling and the rows'
 * own click handling carry on as usual.
 */
package com.ralnebex.redpacketui.callback;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a list row into onItemClick(row view, position).
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a single tap, and that is the test used in onInterceptTouchEvent.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // A row that is being removed, or an adapter that just changed, can give NO_POSITION
            // (-1), and the listener receives that value unchanged.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the gesture with the RecyclerView, so the onTouchEvent below is
        // never called for it.
        return false;
    }

    @Override
    public void onTouchEvent(android.support.v7.widget.RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
