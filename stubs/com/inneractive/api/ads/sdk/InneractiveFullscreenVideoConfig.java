/*
 * Stand-in for the Inneractive ad SDK (com.inneractive.api.ads.sdk), which cannot be had here:
 * only the members the adapters call, working from the calls alone with no ad server.
 */
package com.inneractive.api.ads.sdk;

/**
 * How a fullscreen video may be skipped and in which orientation it plays.
 */
public class InneractiveFullscreenVideoConfig {

    /**
     * Stored only; nothing reads these back to play a video.
     */
    private InterstitialVideoSkipMode skipMode;
    private InneractiveActivityOrientationMode orientationMode;

    public void setSkipMode(InterstitialVideoSkipMode skipMode) {
        this.skipMode = skipMode;
    }

    public void setActivityOrientationMode(InneractiveActivityOrientationMode orientationMode) {
        this.orientationMode = orientationMode;
    }
}
