/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map). The real view renders map tiles
 * with a native engine; this one is a plain view with nothing drawn on it, whose BaiduMap keeps the
 * status it is given. The control switches and life-cycle calls have no engine to drive.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);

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
}
