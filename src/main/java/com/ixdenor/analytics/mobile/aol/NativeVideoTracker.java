/*
 * Contract for a video tracker: it takes listeners and an activity, receives ad events, tracks a
 * MediaPlayer with its view, and sets the volume or the target view.
 */
package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public interface NativeVideoTracker {
    void setActivity(Activity activity);

    void setListener(TrackerListener listener);

    void removeListener();

    void setVideoListener(VideoTrackerListener listener);

    void removeVideoListener();

    void dispatchEvent(MoatAdEvent event);

    /**
     * The NoOp version always returns false.
     */
    boolean trackVideoAd(Map<String, String> videoProperties, MediaPlayer mediaPlayer, View videoView);

    void setPlayerVolume(Double volume);

    void changeTargetView(View view);

    void stopTracking();
}
