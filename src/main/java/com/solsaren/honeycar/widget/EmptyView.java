/*
 * Placeholder for empty or loading content that switches between a spinning loading image and an
 * image with a message. setEmptyInfo only stores the image, text and guide flag; they are shown
 * the next time a non-loading state is applied. loading() and success() wrap setEmptyState, and
 * the isStart flag makes repeated loading() calls start the animation only once until success()
 * runs.
 */
package com.solsaren.honeycar.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsaren.honeycar.R;

public class EmptyView extends LinearLayout {

    /**
     * Only this value selects the loading layout; STATE_SUCCESS and any other int take the default
     * branch and show the image and message.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = -1;

    /**
     * This view's loading drawable, cached on first use and started or stopped only by this
     * EmptyView.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Set by loading() and cleared by success(), so a second loading() in a row does nothing.
     */
    private boolean isStart = false;
    private boolean isGuide = false;

    private int imgId;
    private String msg;
    private ImageView empty_img;
    private ImageView empty_friendlist_guide;
    private TextView empty_message;
    private ImageView empty_loading;


    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.empty_view, this);
        empty_img = ((ImageView) view.findViewById(R.id.empty_img));
        empty_message = ((TextView) view.findViewById(R.id.empty_message));
        empty_loading = ((ImageView) view.findViewById(R.id.empty_loading));
        empty_friendlist_guide = ((ImageView) view.findViewById(R.id.iv_friendlist_guide));
    }

    public void setEmptyInfo(int imgId, String msg) {
        setEmptyInfo(imgId, msg, false);
    }

    /**
     * Stores the values only; nothing on screen changes until setEmptyState is called with a
     * non-loading state.
     */
    public void setEmptyInfo(int imgId, String msg, boolean isGuide) {
        this.imgId = imgId;
        this.msg = msg;
        this.isGuide = isGuide;
    }

    public void setEmptyState(int state) {
        switch (state) {
            case STATE_LOADING:
                empty_loading.setVisibility(VISIBLE);
                if (animationDrawable == null) {
                    // The cast requires the layout to give empty_loading an AnimationDrawable; any
                    // other drawable throws here.
                    animationDrawable = (AnimationDrawable) empty_loading.getDrawable();
                }
                animationDrawable.start();
                empty_message.setVisibility(GONE);
                empty_img.setVisibility(GONE);
                break;
            default:
                // An imgId of 0 falls back to the default order icon, and a null or empty msg
                // falls back to the built-in text.
                empty_img.setImageResource(imgId == 0 ? R.drawable.icon_empty_order : imgId);
                empty_message.setText(TextUtils.isEmpty(msg) ? "无数据" : msg);
                if (isGuide){
                    empty_friendlist_guide.setVisibility(VISIBLE);
                }else {
                    empty_friendlist_guide.setVisibility(GONE);
                }

                empty_loading.setVisibility(GONE);
                empty_message.setVisibility(VISIBLE);
                empty_img.setVisibility(VISIBLE);
                // The drawable is cached only by the loading branch, so it is null if success()
                // runs before loading() ever did.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
        }
    }

    public void loading() {
        if (!isStart) {
            isStart = true;
            setEmptyState(STATE_LOADING);
        }
    }

    public void success() {
        setEmptyState(STATE_SUCCESS);
        isStart = false;
    }

}
