/*
 * A subclass that only forwards its three constructors to the support-library RecyclerView, plus a
 * scroll-listener adapter. The framework calls the listener with the support type. The listener's
 * final overrides cast it to this subclass and call the overloads that subclasses implement, so
 * subclasses never see the support type.
 */
package com.ralnebex.redpacketui.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SDK's RecyclerView name over the support library's RecyclerView (recyclerview-v7).
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scroll listener whose callbacks take this RecyclerView type.
     */
    public abstract static class OnScrollListener extends android.support.v7.widget.RecyclerView.OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public final void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            // The cast throws ClassCastException if this listener is attached to a plain support
            // RecyclerView instead of this subclass.
            onScrollStateChanged((RecyclerView) recyclerView, newState);
        }

        @Override
        public final void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            onScrolled((RecyclerView) recyclerView, dx, dy);
        }
    }
}
