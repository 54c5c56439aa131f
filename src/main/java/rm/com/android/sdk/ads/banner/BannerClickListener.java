/*
 * Passes a tap on a banner view to that banner's controller and, when refresh is on, asks the
 * controller once to cache a replacement for this same view.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

/**
 * Click on the banner itself: the click URL comes from the server. With refresh on, the first
 * click caches a new banner, which is shown in this view afterwards.
 */
class BannerClickListener implements View.OnClickListener {
    final RMBannerView bannerView;
    final boolean refresh;
    private boolean refreshRequested;

    BannerClickListener(RMBannerView bannerView, boolean refresh) {
        this.bannerView = bannerView;
        this.refresh = refresh;
    }

    @Override
    public void onClick(View v) {
        bannerView.controller.handleReloadClick();
        // refreshRequested makes later taps only report the click, so one listener sends at most
        // one cache request.
        if (refresh && !refreshRequested) {
            refreshRequested = true;
            bannerView.controller.requestCache(bannerView);
        }
    }
}
