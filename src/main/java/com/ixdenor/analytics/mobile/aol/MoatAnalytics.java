/*
 * Holds a lazily created singleton. getInstance is synchronized, so concurrent first calls still
 * yield one AnalyticsImpl, and every caller shares its state.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Application;

/**
 * Entry point of the analytics: start it once with the application, then prepare tracking.
 */
public abstract class MoatAnalytics {
    /**
     * Null until the first getInstance; nothing here resets it.
     */
    private static MoatAnalytics instance;

    public static synchronized MoatAnalytics getInstance() {
        if (instance == null) {
            instance = new AnalyticsImpl();
        }
        return instance;
    }

    public abstract void start(MoatOptions moatOptions, Application application);

    public abstract void start(Application application);

    public abstract void prepareNativeDisplayTracking(String partnerCode);
}
