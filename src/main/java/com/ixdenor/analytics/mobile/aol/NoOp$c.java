package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;

/**
 * Display tracker that records nothing; start and stop may be called in any order or repeatedly.
 */
final class NoOp$c implements NativeDisplayTracker {
    /**
     * Creates an instance of <i>NoOp$c</i>.
     */
    NoOp$c() {}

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
