/*
 * Stand-in for the location SDK's client (a location device and service, with its maker's servers
 * and key, that can't be had here). Once started, it hands the listener the fix that the run gave
 * through setGivenLocation, on the main thread, after the listener is set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation given;
    private final Handler handler;
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /** What every started client reports: a fix, a failure, or null for nothing. */
    public static void setGivenLocation(AMapLocation location) {
        given = location;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
        report();
    }

    /** Starts locating. */
    public void startLocation() {
        started = true;
        report();
    }

    /** Stops locating. */
    public void stopLocation() {
        started = false;
    }

    /**
     * The listener is called at most once per startLocation or setLocationListener call. The SDK's
     * client, by default, keeps locating at its interval until stopLocation.
     */
    private void report() {
        final AMapLocation location = given;
        if (!started || listener == null || location == null) return;
        final AMapLocationListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) target.onLocationChanged(location);
            }
        });
    }
}
