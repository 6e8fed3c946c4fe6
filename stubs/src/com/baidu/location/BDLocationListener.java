/*
 * Stand-in for the Baidu Location SDK's BDLocationListener (com.baidu.location), in the one-method
 * form the app implements.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
