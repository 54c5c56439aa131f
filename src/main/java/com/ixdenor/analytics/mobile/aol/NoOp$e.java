package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;

/**
 * Web ad tracker with empty methods; setActivity keeps no reference to the activity.
 */
final class NoOp$e implements WebAdTracker {

    NoOp$e() {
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
