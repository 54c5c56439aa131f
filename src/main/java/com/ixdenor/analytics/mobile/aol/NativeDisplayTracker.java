/*
 * Contract for a display tracker: it starts and stops tracking, reports user interactions, and
 * takes a listener and an activity.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;

public interface NativeDisplayTracker {
    void startTracking();

    void reportUserInteractionEvent(MoatUserInteractionType interactionType);

    void stopTracking();

    void setListener(TrackerListener listener);

    void removeListener();

    void setActivity(Activity activity);
}
