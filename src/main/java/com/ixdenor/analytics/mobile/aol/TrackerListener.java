package com.ixdenor.analytics.mobile.aol;

/**
 * Listener handed to a tracker's setListener.
 */
public interface TrackerListener {
}
