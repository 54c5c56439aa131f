/*
 * Implements the analytics entry point. start stores the debug flag and the application, then asks
 * StatusManager for a status check if the last one is stale. prepareNativeDisplayTracking queues
 * the web view creation through StatusManager.runWhenEnabled. start must come first, since the web
 * view is built from the stored application, which is null until start runs.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Application;

/**
 * What MoatAnalytics.getInstance() returns: starting runs the status check, and native display
 * tracking is prepared once the status is enabled.
 */
final class AnalyticsImpl extends MoatAnalytics {
    /** From the options; StatusListener reads it. */
    volatile boolean debug = false;
    private Application application;
    /** The analytics web view made by the last prepareNativeDisplayTracking. */
    AnalyticsWebView webView;

    @Override
    public void start(MoatOptions moatOptions, Application application) {
        // start(Application) reaches here with a fresh MoatOptions, so debug is false unless
        // options set it.
        this.debug = moatOptions.debug;
        this.application = application;
        StatusManager.getInstance().checkStatusIfStale();
    }

    @Override
    public void start(Application application) {
        start(new MoatOptions(), application);
    }

    @Override
    public void prepareNativeDisplayTracking(final String partnerCode) {
        try {
            StatusManager.getInstance().runWhenEnabled(new EnableAction() {
                @Override
                public void onEnabled() {
                    // Runs when StatusManager calls back, possibly after this method has returned;
                    // each run replaces the previous web view.
                    webView = new AnalyticsWebView(application, partnerCode);
                }
            });
        } catch (MoatException e) {
            // A MoatException from runWhenEnabled is logged and swallowed, so the caller never
            // sees it.
            MoatException.log(e);
        }
    }
}
