/*
 * Frame layout that always holds one default progress spinner, added in code and centred inside
 * it.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress bar over the content.
 */
public class ProgressOverlay extends FrameLayout {

    public ProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }
}
