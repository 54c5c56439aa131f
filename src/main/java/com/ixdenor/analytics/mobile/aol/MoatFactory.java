/*
 * Declares the tracker factory methods. create() returns a new NoOp.MoatFactory on every call, so
 * every tracker made through it is inert.
 */
package com.ixdenor.analytics.mobile.aol;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

/**
 * Creates the trackers; create() hands out the no-op factory.
 */
public abstract class MoatFactory {

    public static MoatFactory create() {
        return new NoOp.MoatFactory();
    }

    public abstract NativeDisplayTracker createNativeDisplayTracker(View adView, Map<String, String> objectRef);

    /**
     * There are two overloads, one taking a WebView and one taking any ViewGroup.
     */
    public abstract WebAdTracker createWebAdTracker(WebView containerRef);

    public abstract WebAdTracker createWebAdTracker(ViewGroup container);

    public abstract <T> T createCustomTracker(TrackerPlugin<T> plugin);

    public abstract NativeVideoTracker createNativeVideoTracker(String partnerCode);
}
