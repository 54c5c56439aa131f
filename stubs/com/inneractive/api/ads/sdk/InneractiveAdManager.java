/*
 * Stand-in for the Inneractive ad SDK (com.inneractive.api.ads.sdk), which cannot be had here:
 * only the members the adapters call, working from the calls alone with no ad server.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;

/**
 * The SDK's process-wide manager: ads load only while it is initialized.
 */
public class InneractiveAdManager {

    private static Context context;

    public static void initialize(Context context) {
        InneractiveAdManager.context = context.getApplicationContext();
    }

    public static void destroy() {
        context = null;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    /**
     * Why a load of this spot fails now, or null when it loads.
     */
    static InneractiveErrorCode loadError(String spotId) {
        return !isInitialized() ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                : spotId == null || spotId.isEmpty() ? InneractiveErrorCode.INVALID_INPUT : null;
    }
}
