/*
 * Contract for a web ad tracker: it starts and stops tracking, and takes a listener and an
 * activity.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;

public interface WebAdTracker {
    void startTracking();

    void stopTracking();

    void setListener(TrackerListener listener);

    void removeListener();

    void setActivity(Activity activity);
}
