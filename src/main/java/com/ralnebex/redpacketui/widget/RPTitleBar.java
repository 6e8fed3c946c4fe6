/*
 * Compound title bar that inflates its own child layout, keeps references to the back area, title,
 * subtitle and the two right-hand areas, and applies values given as layout attributes. After
 * construction, callers change those children only through the setters, which pass straight to the
 * stored views. The visibility setters take View.VISIBLE, INVISIBLE or GONE.
 */
package com.ralnebex.redpacketui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * Title bar of the red-packet screens (layout rp_widget_title_bar): back area on the left, title
 * and subtitle, and on the right a question-mark image area and a text area. Its texts, colours
 * and images can be set from the layout (styleable "app").
 */
public class RPTitleBar extends RelativeLayout {

    private View leftLayout;
    private ImageView leftImage;
    private TextView titleView;
    private TextView subTitleView;
    private View rightImageLayout;
    private ImageView rightImage;
    private View rightTextLayout;
    private TextView rightText;

    public RPTitleBar(Context context) {
        this(context, null);
    }

    public RPTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RPTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attached to this bar as root, so the lookups below can find the inflated children; they
        // must stay after this call.
        LayoutInflater.from(context).inflate(R.layout.rp_widget_title_bar, this, true);
        leftLayout = findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.left_image);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.subtitle);
        rightImageLayout = findViewById(R.id.right_layout);
        rightImage = (ImageView) findViewById(R.id.right_image);
        rightTextLayout = findViewById(R.id.right_text_layout);
        rightText = (TextView) findViewById(R.id.right_text);
        // With no attribute set, as from the one-argument constructor, the inflated layout's own
        // texts, colours and images stay.
        if (attrs == null) {
            return;
        }
        // Each value is applied only when hasValue reports it, so unset attributes keep the layout
        // defaults and the 0 fallbacks are never used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.app);
        if (a.hasValue(R.styleable.app_RPmytitle)) {
            titleView.setText(a.getString(R.styleable.app_RPmytitle));
        }
        if (a.hasValue(R.styleable.app_RPtitleTextColor)) {
            titleView.setTextColor(a.getColor(R.styleable.app_RPtitleTextColor, 0));
        }
        if (a.hasValue(R.styleable.app_RPsubTitleTextColor)) {
            subTitleView.setTextColor(a.getColor(R.styleable.app_RPsubTitleTextColor, 0));
        }
        if (a.hasValue(R.styleable.app_RPleftImage)) {
            leftImage.setImageDrawable(a.getDrawable(R.styleable.app_RPleftImage));
        }
        if (a.hasValue(R.styleable.app_RPrightImage)) {
            rightImage.setImageDrawable(a.getDrawable(R.styleable.app_RPrightImage));
        }
        if (a.hasValue(R.styleable.app_RPrightText)) {
            rightText.setText(a.getString(R.styleable.app_RPrightText));
        }
        if (a.hasValue(R.styleable.app_RPrightTextColor)) {
            rightText.setTextColor(a.getColor(R.styleable.app_RPrightTextColor, 0));
        }
        // The background colour goes on the bar itself, not on a child.
        if (a.hasValue(R.styleable.app_RPtitleBackground)) {
            setBackgroundColor(a.getColor(R.styleable.app_RPtitleBackground, 0));
        }
        // Recycled once every value is read, so any new attribute read must go above this line.
        a.recycle();
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setLeftLayoutVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    /**
     * Replaces any title set through RPmytitle in the layout.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    /**
     * The listener goes on the whole right image layout, not only on the image inside it.
     */
    public void setRightImageLayoutClickListener(OnClickListener listener) {
        rightImageLayout.setOnClickListener(listener);
    }

    public void setRightImageLayoutVisibility(int visibility) {
        rightImageLayout.setVisibility(visibility);
    }

    /**
     * Likewise, the listener goes on the text area's layout rather than on the text view.
     */
    public void setRightTextLayoutClickListener(OnClickListener listener) {
        rightTextLayout.setOnClickListener(listener);
    }

    public void setRightTextLayoutVisibility(int visibility) {
        rightTextLayout.setVisibility(visibility);
    }
}
