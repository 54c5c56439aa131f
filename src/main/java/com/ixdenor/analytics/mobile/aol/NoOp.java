/*
 * Provides inert versions of the analytics entry point, the factory and the trackers.
 * NoOp.MoatFactory hands out the nested trackers, whose methods keep no state, call nothing back
 * and ignore their arguments. The nested classes reuse the outer public names, so the code names
 * the outer types by full path to tell an interface from its nested class. createCustomTracker is
 * the only method that delegates, and it delegates to the plugin's own createNoOp.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

/**
 * No-op versions of Moat SDK classes.
 */
public final class NoOp {

    /**
     * The constructor is private because NoOp only groups nested classes.
     */
    private NoOp() {
    }

    /**
     * Unlike the AnalyticsImpl from getInstance, this never reaches StatusManager.
     */
    public static class MoatAnalytics extends com.ixdenor.analytics.mobile.aol.MoatAnalytics {

        /**
         * Both start overloads do nothing, so tracking never begins through this class.
         */
        @Override
        public void start(MoatOptions moatOptions, Application application) {
        }

        /**
         * Queues nothing, so no analytics web view is ever created through this class.
         */
        @Override
        public void prepareNativeDisplayTracking(String partnerCode) {
        }

        @Override
        public void start(Application application) {
        }
    }

    public static class MoatFactory extends com.ixdenor.analytics.mobile.aol.MoatFactory {

        /**
         * Every factory method returns an inert object rather than null, so callers need no null
         * checks.
         */
        @Override
        public com.ixdenor.analytics.mobile.aol.NativeDisplayTracker createNativeDisplayTracker(View adView, Map<String, String> objectRef) {
            // Returns a new instance on each call; adView and objectRef are never read.
            return new NativeDisplayTracker();
        }

        @Override
        public com.ixdenor.analytics.mobile.aol.WebAdTracker createWebAdTracker(WebView containerRef) {
            // containerRef is never read, so null is accepted.
            return new WebAdTracker();
        }

        @Override
        public com.ixdenor.analytics.mobile.aol.WebAdTracker createWebAdTracker(ViewGroup container) {
            // Returns the same kind of empty tracker for the ViewGroup overload.
            return new WebAdTracker();
        }

        /**
         * Relies on the argument to supply its own no-op; a null plugin throws NullPointerException.
         */
        @Override
        public <T> T createCustomTracker(TrackerPlugin<T> plugin) {
            return plugin.createNoOp();
        }

        @Override
        public com.ixdenor.analytics.mobile.aol.NativeVideoTracker createNativeVideoTracker(String partnerCode) {
            // partnerCode is never read; each call returns a new tracker.
            return new NativeVideoTracker();
        }
    }

    /**
     * Video tracker whose methods ignore their arguments, so listeners set here are never called back.
     */
    static final class NativeVideoTracker implements com.ixdenor.analytics.mobile.aol.NativeVideoTracker {
        /**
         * Package-private, so instances come only from this package, such as the factory above.
         */
        NativeVideoTracker() {}

        @Override
        public final void setActivity(Activity activity) {}

        @Override
        public final void setListener(TrackerListener listener) {}

        @Override
        public final void removeListener() {}

        @Override
        public final void setVideoListener(VideoTrackerListener listener) {}

        @Override
        public final void removeVideoListener() {}

        /**
         * Events are dropped.
         */
        @Override
        public final void dispatchEvent(MoatAdEvent event) {}

        /**
         * Always returns false, whatever is passed, including null arguments.
         */
        @Override
        public final boolean trackVideoAd(Map<String, String> videoProperties, MediaPlayer mediaPlayer, View videoView) {
            return false;
        }

        @Override
        public final void setPlayerVolume(Double volume) {}

        @Override
        public final void changeTargetView(View view) {}

        @Override
        public final void stopTracking() {}
    }

    /**
     * Display tracker that records nothing; start and stop may be called in any order or repeatedly.
     */
    static final class NativeDisplayTracker implements com.ixdenor.analytics.mobile.aol.NativeDisplayTracker {
        /**
         * Creates an instance of <i>NativeDisplayTracker</i>.
         */
        NativeDisplayTracker() {}

        @Override
        public final void startTracking() {
        }

        @Override
        public final void reportUserInteractionEvent(MoatUserInteractionType interactionType) {
        }

        @Override
        public final void stopTracking() {
        }

        @Override
        public final void setListener(TrackerListener listener) {}

        @Override
        public final void removeListener() {}

        @Override
        public final void setActivity(Activity activity) {}
    }

    /**
     * Web ad tracker with empty methods; setActivity keeps no reference to the activity.
     */
    static final class WebAdTracker implements com.ixdenor.analytics.mobile.aol.WebAdTracker {

        /**
         * Package-private; created only by the factory's two createWebAdTracker overloads.
         */
        WebAdTracker() {
        }

        @Override
        public final void startTracking() {
        }

        @Override
        public final void stopTracking() {
        }

        @Override
        public final void setListener(TrackerListener listener) {}

        @Override
        public final void removeListener() {}

        @Override
        public final void setActivity(Activity activity) {}
    }
}
