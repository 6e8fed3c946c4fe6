/*
 * Returns a cached device location without waiting for a new fix, preferring GPS and falling back
 * to the network provider. A result is accepted only if it is non-null and its latitude is not
 * zero; otherwise null is returned. The platform throws SecurityException if location permission
 * is missing.
 */
package com.solsaren.honeycar.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationUtil {

    public static Location getLocation(Context mContext) {
        LocationManager mLocationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            String provider = mLocationManager.getProvider(
                    LocationManager.GPS_PROVIDER).getName();

            LocationListener mLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }
            };
            mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Zero minimum time and distance. The empty listener is removed right after the next
            // lookup, so this registration hands no new fix to the caller.
            mLocationManager.requestLocationUpdates(provider, 0, 0,
                    mLocationListener);
            location = mLocationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mLocationManager.removeUpdates(mLocationListener);
            // A null fix or a latitude of exactly 0 counts as missing. The network provider's
            // cached fix is then tried under the same rule, and if that also fails control falls
            // through to return null.
            if (location == null || location.getLatitude() == 0) {

                Location location2 = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location2 != null && location2.getLatitude() != 0) {
                    return location2;
                }
            }
            else {
                return location;
            }

        }
        else {
            // GPS is disabled, so only the network provider's cached fix is consulted.
            location = mLocationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null && location.getLatitude() != 0) {
                return location;
            }
        }
        return null;
    }
}
