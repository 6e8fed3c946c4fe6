/*
 * Stand-in for the Baidu Search SDK's OnGetRoutePlanResultListener (com.baidu.mapapi.search.route),
 * in the three-method form (walking, transit, driving) the app implements.
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
