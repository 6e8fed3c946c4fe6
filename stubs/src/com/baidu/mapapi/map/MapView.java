/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map). The real view renders map tiles
 * with a native engine; this one draws no tiles: it is a plain frame whose BaiduMap keeps the status
 * it is given and puts each marker (its icon, with its title as text) and the info window shown
 * as child views at their points. The control switches and life-cycle calls have no engine to drive.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    /**
     * Only the layout-inflation constructor exists here; the Baidu SDK also builds a MapView in
     * code from a Context alone.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Adds a view whose bottom centre sits yOffset pixels below the point. */
    void addAt(View child, LatLng position, int yOffset) {
        addView(child, new Pin(position, yOffset));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Pin pin = (Pin) child.getLayoutParams();
            Point p = map.getProjection().toScreenLocation(pin.position);
            int x = p.x - child.getMeasuredWidth() / 2, y = p.y + pin.yOffset - child.getMeasuredHeight();
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    private static final class Pin extends LayoutParams {
        final LatLng position;
        final int yOffset;

        Pin(LatLng position, int yOffset) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.position = position;
            this.yOffset = yOffset;
        }
    }
}
