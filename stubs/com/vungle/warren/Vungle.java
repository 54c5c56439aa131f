/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which cannot be had here: only the members the
 * adapter calls, working from the calls alone with no ad server.
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's static entry. Callbacks come on the main thread. init fails for an empty app id;
 * loadAd needs init and a non-empty placement id; a loaded placement plays once, reporting start,
 * then end as completed and not clicked.
 */
public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;
    private static Consent consent;
    private static String consentMessageVersion;

    public static void init(final String appId, Context context, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new IllegalArgumentException("App id is empty."));
                } else {
                    initialized = true;
                    callback.onSuccess();
                }
            }
        });
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }

    public static Consent getConsentStatus() {
        return consent;
    }

    public static boolean canPlayAd(String placementId) {
        return initialized && loaded.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placementId, new IllegalStateException("Vungle is not initialized."));
                } else if (placementId == null || placementId.isEmpty()) {
                    callback.onError(placementId, new IllegalArgumentException("Placement id is empty."));
                } else {
                    loaded.add(placementId);
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    /**
     * Shows nothing and ignores config: start and end come from one posted task, always completed
     * and not clicked, unlike the real SDK, which plays the ad on screen and reports the end when
     * it closes.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canPlayAd(placementId)) {
                    callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
                    return;
                }
                loaded.remove(placementId);
                callback.onAdStart(placementId);
                callback.onAdEnd(placementId, true, false);
            }
        });
    }
}
