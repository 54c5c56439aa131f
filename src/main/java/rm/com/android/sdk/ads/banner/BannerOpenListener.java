/*
 * Close callback used by handleClick; on close it asks the controller to finish the host activity
 * when that activity is an RmInterstitial.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.banner.click.BannerWebView.CloseListener;

class BannerOpenListener implements CloseListener {

    final BannerAdController controller;

    BannerOpenListener(BannerAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onClose() {
        controller.closeIfInterstitial();
    }

}
