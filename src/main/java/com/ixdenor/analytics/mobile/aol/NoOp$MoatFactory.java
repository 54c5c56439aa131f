package com.ixdenor.analytics.mobile.aol;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

public class NoOp$MoatFactory extends MoatFactory {

    /**
     * Every factory method returns an inert object rather than null, so callers need no null
     * checks.
     */
    @Override
    public NativeDisplayTracker createNativeDisplayTracker(View adView, Map<String, String> objectRef) {
        return new NoOp$c();
    }

    @Override
    public WebAdTracker createWebAdTracker(WebView containerRef) {
        return new NoOp$e();
    }

    @Override
    public WebAdTracker createWebAdTracker(ViewGroup container) {
        return new NoOp$e();
    }

    /**
     * Relies on the argument to supply its own no-op; a null trk throws NullPointerException.
     */
    @Override
    public <T> T createCustomTracker(l<T> trk) {
        return trk.createNoOp();
    }

    @Override
    public NativeVideoTracker createNativeVideoTracker(String partnerCode) {
        return new NoOp$b();
    }
}
