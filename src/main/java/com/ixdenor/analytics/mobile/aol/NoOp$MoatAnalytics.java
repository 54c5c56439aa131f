package com.ixdenor.analytics.mobile.aol;

import android.app.Application;

/**
 * No-op versions of Moat SDK classes.
 */
public class NoOp$MoatAnalytics extends MoatAnalytics {

    /**
     * Both start overloads do nothing, so tracking never begins through this class.
     */
    @Override
    public void start(MoatOptions moatOptions, Application application) {
    }

    @Override
    public void prepareNativeDisplayTracking(String str) {
    }

    @Override
    public void start(Application application) {
    }
}
