package com.ixdenor.analytics.mobile.aol;

/**
 * Listener handed to a video tracker's setVideoListener.
 */
public interface VideoTrackerListener {
}
