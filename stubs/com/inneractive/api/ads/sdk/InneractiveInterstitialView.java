/*
 * Stand-in for the Inneractive ad SDK (com.inneractive.api.ads.sdk), which cannot be had here:
 * only the members the adapters call, working from the calls alone with no ad server.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A fullscreen ad. loadAd answers on the main thread as the banner does; showAd shows a loaded ad
 * once and reports it shown.
 */
public class InneractiveInterstitialView {

    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);

        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);

        void inneractiveInterstitialShown(InneractiveInterstitialView view);

        void inneractiveInterstitialClicked(InneractiveInterstitialView view);

        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);

        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private final String spotId;
    private InneractiveMediationName mediationName;
    private String keywords;
    private InneractiveFullscreenVideoConfig videoConfig;
    private InneractiveInterstitialAdListener listener;
    private boolean ready;

    public InneractiveInterstitialView(Context context, String spotId) {
        this.spotId = spotId;
    }

    public void setMediationName(InneractiveMediationName mediationName) {
        this.mediationName = mediationName;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setVideoConfig(InneractiveFullscreenVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void loadAd() {
        final InneractiveErrorCode error = InneractiveAdManager.loadError(spotId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ready = error == null;
                if (ready) {
                    listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
                } else {
                    listener.inneractiveInterstitialFailed(InneractiveInterstitialView.this, error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows nothing and reports only shown; unlike the real SDK, which opens the ad full screen,
     * no click, dismissal or video completion is ever reported, and the video config is never
     * read.
     */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (listener != null) {
            listener.inneractiveInterstitialShown(this);
        }
        return true;
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
