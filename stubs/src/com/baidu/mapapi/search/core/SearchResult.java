/*
 * Stand-in for the Baidu Search SDK's SearchResult (com.baidu.mapapi.search.core): the base of the
 * route results, with the error code callers check.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error;
}
