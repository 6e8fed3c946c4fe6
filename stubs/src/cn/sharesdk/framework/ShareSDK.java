/*
 * Stand-in for ShareSDK's framework entry point ShareSDK (cn.sharesdk.framework). There are no Mob
 * app keys or social platforms here, so there is nothing to initialise; sharing goes through
 * Android's own share chooser (see OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
