/*
 * Receives the outcome of the cache request started by BannerAdController.requestCache for one
 * banner view; on failure it ignores the given error text and reports a fixed reload message
 * through the controller's notifyFailure.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.RmListener;

class BannerCacheListener implements RmListener.Cache {
    final RMBannerView bannerView;
    final BannerAdController controller;

    BannerCacheListener(BannerAdController controller, RMBannerView bannerView) {
        this.controller = controller;
        this.bannerView = bannerView;
    }

    @Override
    public void onRmAdNotReceived(String error) {
        controller.notifyFailure("Failed to reload RMBanner after click");
    }

    @Override
    public void onRmAdReceived() {
        // On success the banner is rebuilt with refresh on.
        bannerView.onLoadComplete(true);
    }
}
