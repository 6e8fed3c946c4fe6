/*
 * Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map). The real view renders map tiles
 * with a native engine; this one is a plain view that draws its BaiduMap's markers and location on a
 * plain background, holds the info window's view as its child, and passes a tap on a marker to the
 * map's OnMarkerClickListener. Zoom and scale controls are not drawn; the life-cycle calls have no
 * engine to drive.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoView;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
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

    void showInfoView(View view) {
        if (infoView != null) {
            removeView(infoView);
        }
        infoView = view;
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && map.infoWindow != null) {
            Point p = map.getProjection().toScreenLocation(map.infoWindow.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int bottomY = p.y + map.infoWindow.yOffset;
            infoView.layout(p.x - w / 2, bottomY - h, p.x - w / 2 + w, bottomY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
        for (Marker marker : map.markers) {
            Bitmap bitmap = marker.options.icon == null ? null : marker.options.icon.bitmap;
            if (bitmap != null) {
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            Point p = map.getProjection().toScreenLocation(
                    new LatLng(map.myLocationData.latitude, map.myLocationData.longitude));
            paint.setColor(Color.rgb(0x2B, 0x7C, 0xE9));
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                Bitmap bitmap = marker.options.icon == null ? null : marker.options.icon.bitmap;
                if (bitmap == null) {
                    continue;
                }
                Point p = map.getProjection().toScreenLocation(marker.getPosition());
                if (Math.abs(event.getX() - p.x) <= bitmap.getWidth() / 2f
                        && event.getY() <= p.y && event.getY() >= p.y - bitmap.getHeight()) {
                    map.markerClickListener.onMarkerClick(marker);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
