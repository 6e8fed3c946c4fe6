/*
 * Stand-in for the Alibaba MAN analytics SDK's MANServiceProvider (com.alibaba.sdk.android.man).
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
