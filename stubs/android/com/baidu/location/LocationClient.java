/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry serves.
 * A device stand-in: start() and requestLocation() deliver a fix to the registered listeners on the
 * main thread, and while started one more every scan span of the option (a span under 1000 ms means
 * one fix only, as in the SDK). The fix comes from the Java system properties qdate.location.lat,
 * qdate.location.lng, qdate.location.city and qdate.location.type (defaults: central Beijing, a network fix, type 161).
 * The city is filled only when the option's addrType is "all". There is no offline data, so
 * requestOfflineLocation() delivers nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        public void run() {
            requestLocation();
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
        main.removeCallbacks(tick);
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    public void requestOfflineLocation() {
    }

    private void deliver() {
        final BDLocation location = new BDLocation();
        location.latitude = Double.parseDouble(System.getProperty("qdate.location.lat", "39.9087"));
        location.longitude = Double.parseDouble(System.getProperty("qdate.location.lng", "116.3975"));
        location.locType = Integer.parseInt(System.getProperty("qdate.location.type", "161"));
        if ("all".equals(option.addrType)) {
            location.city = System.getProperty("qdate.location.city", "北京市");
        }
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        main.removeCallbacks(tick);
        if (option.scanSpan >= 1000) {
            main.postDelayed(tick, option.scanSpan);
        }
        main.post(new Runnable() {
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
