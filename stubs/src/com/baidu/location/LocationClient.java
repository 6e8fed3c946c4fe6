/*
 * Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location). There is no Baidu
 * positioning service here: after start() it hands its listeners, on the main thread, the location
 * Android's LocationManager knows (the last known fix of the GPS provider, else of the network
 * provider; under Robolectric the shadow LocationManager holds it and a run can set it). With a scan
 * span of 1000 ms or more it does so again every span until stop(); without a known fix it hands
 * nothing. Coordinates are passed on as the device gives them: no datum is converted, neither for
 * the option's coordinate type nor in getBDLocationInCoorType.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = lastKnownLocation();
            // Without a fix nothing is delivered; the Baidu SDK still calls back, with a location
            // whose type marks the failure.
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        BDLocation copy = new BDLocation();
        copy.setLatitude(location.getLatitude());
        copy.setLongitude(location.getLongitude());
        copy.radius = location.radius;
        return copy;
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No location permission: the device gives no fix.
        }
        if (fix == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.radius = fix.getAccuracy();
        return location;
    }
}
