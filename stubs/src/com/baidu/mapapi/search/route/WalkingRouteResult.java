/*
 * Stand-in for the Baidu Search SDK's WalkingRouteResult (com.baidu.mapapi.search.route). Only
 * driving routes are answered here, so none is ever made.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
