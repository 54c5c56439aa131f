/*
 * Wraps the Inneractive ad manager's start and stop in static calls. The Inneractive adapters thus
 * share one place that initializes the manager with a context and destroys it.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;

import com.inneractive.api.ads.sdk.InneractiveAdManager;

/**
 * Starts and stops the Inneractive SDK's ad manager for the Inneractive adapters.
 */
public class InneractiveHelper {

    private InneractiveHelper() {
    }

    public static void initializeInneractiveAdManager(Context context) {
        InneractiveAdManager.initialize(context);
    }

    public static void destroyInneractiveAdManager() {
        InneractiveAdManager.destroy();
    }
}
