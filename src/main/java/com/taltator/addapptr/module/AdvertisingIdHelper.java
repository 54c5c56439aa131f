/*
 * Caches the advertising id and the tracking flag for the kit. AATKit.start calls fetch, which
 * starts a single background lookup per process. The getters may run on any thread and read
 * whatever the lookup has stored so far.
 */
package com.taltator.addapptr.module;

import android.content.Context;
import android.util.Log;

import rm.com.android.sdk.core.AdvertisingId;

/**
 * The Google advertising id and the limit-ad-tracking flag, asked once from Google Play services'
 * advertising id service (the lookup the ad SDK's own helper does). Until that answers, the id is
 * null and tracking is not limited.
 */
public class AdvertisingIdHelper {

    /**
     * These fields are volatile because the lookup thread writes them while other threads read
     * them.
     */
    private static volatile String advertisingId;
    private static volatile boolean limitAdTracking;
    /**
     * This flag is guarded by the synchronized fetch, so concurrent first calls still start only
     * one thread.
     */
    private static boolean requested;

    private AdvertisingIdHelper() {
    }

    public static String getGoogleAdvertisingIdString() {
        return advertisingId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    /**
     * Reads both values once per process, on a background thread.
     */
    public static synchronized void fetch(Context context) {
        if (requested) {
            return;
        }
        // The flag is set before the thread starts. A lookup that throws or returns null is
        // therefore not repeated, and both values keep their defaults.
        requested = true;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingId.Info info = rm.com.android.sdk.core.AdvertisingIdHelper.getInfo(appContext);
                    if (info != null) {
                        advertisingId = info.getId();
                        limitAdTracking = info.isLimitAdTrackingEnabled();
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(AdvertisingIdHelper.class, "Cannot read the advertising id: " + e);
                    }
                }
            }
        }).start();
    }
}
