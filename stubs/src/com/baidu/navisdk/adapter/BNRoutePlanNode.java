/*
 * Stand-in for the Baidu Navigation SDK's BNRoutePlanNode (com.baidu.navisdk.adapter): a route
 * point handed to the navigator (Serializable, as the app puts it in a Bundle). The stand-in
 * navigator plans no route, so it reads none of the point.
 */
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

    /**
     * Only GCJ02 is given here; the real SDK's enum also has BD09LL and WGS84.
     */
    public enum CoordinateType {
        GCJ02
    }

    public BNRoutePlanNode(double longitude, double latitude, String name, String description,
            CoordinateType coordinateType) {
    }
}
