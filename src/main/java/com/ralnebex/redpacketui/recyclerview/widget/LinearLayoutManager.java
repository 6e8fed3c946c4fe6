/*
 * Adds nothing; the single constructor passes the context up, which gives the default vertical,
 * non-reversed layout.
 */
package com.ralnebex.redpacketui.recyclerview.widget;

import android.content.Context;

/**
 * The SDK's LinearLayoutManager name over the support library's one.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
