/*
 * Stand-in for the Baidu Search SDK's RoutePlanSearch (com.baidu.mapapi.search.route). There is no
 * route server here: a driving search is answered, on the main thread after the call returns, with
 * one route whose length is the straight-line distance between the two nodes
 * (DistanceUtil.getDistance) and whose time assumes 36 km/h. The listener is read when the answer
 * is delivered, so it may be set after the search. One search runs at a time: a search started
 * while one is pending is refused (returns false). After destroy() a search throws
 * IllegalStateException and a pending answer is dropped.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;
    private boolean pending;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (destroyed) {
            throw new IllegalStateException("RoutePlanSearch is destroyed");
        }
        if (pending) {
            return false;
        }
        int distance = (int) Math.round(DistanceUtil.getDistance(option.from.location, option.to.location));
        final DrivingRouteResult result = new DrivingRouteResult(
                Collections.singletonList(new DrivingRouteLine(distance, distance / 10)));
        pending = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                if (!destroyed && listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
