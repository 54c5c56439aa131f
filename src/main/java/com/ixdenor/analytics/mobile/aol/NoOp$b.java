package com.ixdenor.analytics.mobile.aol;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

/**
 * Video tracker whose methods ignore their arguments, so listeners set here are never called back.
 */
final class NoOp$b implements NativeVideoTracker {
    NoOp$b() {}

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
