/*
 * Stand-in for the Baidu Search SDK's DrivingRouteResult (com.baidu.mapapi.search.route): the
 * answer of RoutePlanSearch.drivingSearch.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(List<DrivingRouteLine> routeLines) {
        this.routeLines = routeLines;
        // This is always NO_ERROR; the Baidu service can also report failures, such as no route
        // found.
        this.error = ERRORNO.NO_ERROR;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
