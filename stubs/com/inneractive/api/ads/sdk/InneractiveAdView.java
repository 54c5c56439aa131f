/*
 * Stand-in for the Inneractive ad SDK (com.inneractive.api.ads.sdk), which cannot be had here:
 * only the members the adapters call, working from the calls alone with no ad server.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A banner view. loadAd answers on the main thread: failed when the manager is not initialized or
 * the spot id is empty, else loaded. A click on the loaded view is reported as an ad click.
 */
public class InneractiveAdView extends View {

    public enum AdType {
        Banner,
        Rectangle
    }

    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView adView);

        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);

        void inneractiveBannerClicked(InneractiveAdView adView);

        void inneractiveBannerExpanded(InneractiveAdView adView);

        void inneractiveBannerCollapsed(InneractiveAdView adView);

        void inneractiveBannerResized(InneractiveAdView adView);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);

        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    private final String spotId;
    private final AdType adType;
    private InneractiveMediationName mediationName;
    private int refreshInterval;
    private String keywords;
    private InneractiveBannerAdListener listener;
    private boolean loaded;

    public InneractiveAdView(Context context, String spotId, AdType adType) {
        super(context);
        this.spotId = spotId;
        this.adType = adType;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.inneractiveBannerClicked(InneractiveAdView.this);
                }
            }
        });
    }

    public void setMediationName(InneractiveMediationName mediationName) {
        this.mediationName = mediationName;
    }

    /**
     * Only stored: nothing here reloads the banner.
     */
    public void setRefreshInterval(int seconds) {
        this.refreshInterval = seconds;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Decides from the manager and spot id alone and posts the answer without any request, so
     * unlike the real SDK, which fetches an ad from its server, no other failure can come and
     * nothing is shown.
     */
    public void loadAd() {
        final InneractiveErrorCode error = InneractiveAdManager.loadError(spotId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = error == null;
                if (loaded) {
                    listener.inneractiveBannerLoaded(InneractiveAdView.this);
                } else {
                    listener.inneractiveBannerFailed(InneractiveAdView.this, error);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
