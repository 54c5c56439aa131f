/*
 * Close callback used by handleReloadClick; when the opened content closes, it asks the controller
 * to finish the activity if that activity is an interstitial.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.banner.click.BannerWebView.CloseListener;

class BannerDismissListener implements CloseListener {

    final BannerAdController controller;

    BannerDismissListener(BannerAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onClose() {
        controller.closeIfInterstitial();
    }
}
