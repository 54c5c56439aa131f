/*
 * Holds one URL and, on a tap, passes it to the banner controller's handleClick, which reports the
 * click and opens the URL.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;

/**
 * Link followed inside an HTML banner: reported as a click and opened.
 */
class UrlClickListener implements View.OnClickListener {
    final RMBannerView bannerView;
    final String url;

    UrlClickListener(RMBannerView bannerView, String url) {
        this.bannerView = bannerView;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        bannerView.controller.handleClick(url);
    }
}
