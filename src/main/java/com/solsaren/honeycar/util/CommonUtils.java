/*
 * Debounces taps: isFastDoubleClick returns true when called again within 500 ms of the last call
 * that returned false.
 */
package com.solsaren.honeycar.util;

public class CommonUtils {

	public CommonUtils() {
		
	}
    private static long laseClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - laseClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        laseClickTime = time;    
        return false;
    }
	
}
