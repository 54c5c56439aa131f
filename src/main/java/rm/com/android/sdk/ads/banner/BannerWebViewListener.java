/*
 * Bridges events from the banner's AdWebView to the view and its controller. A ready event
 * releases the banner, and errors go to the controller and to an ErrorReport. Navigation is
 * tracked and then turned into a click.
 */
package rm.com.android.sdk.ads.banner;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.webview.AdEventListener;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TrackingEvent;

class BannerWebViewListener implements AdEventListener {
    final RMBannerView bannerView;
    final String slotId;

    BannerWebViewListener(RMBannerView bannerView, String slotId) {
        this.bannerView = bannerView;
        this.slotId = slotId;
    }

    @Override
    public void onReady() {
        // The page closed the ad: the banner is released.
        bannerView.release();
    }

    @Override
    public void onError(Integer errorCode, String description, String url) {
        // The controller is reached through the view's package-visible field; the report's
        // campaign id carries the code, so code 404 gives "onrmWebViewFailed : 404".
        bannerView.controller.onWebViewError(errorCode, description, url);
        //report an exception
        new ErrorReport.Builder(new Exception())
                .setCampaignId("onrmWebViewFailed"+ " : " + errorCode)
                .setAdUnit(Rm.AdUnit.BANNER)
                .setUrl(url)
                .build().send();
    }

    @Override
    public void onNavigate(final String url, boolean isClick, final boolean refresh) {
        // Every navigation is tracked before branching, whether or not it counts as a click.
        long now = System.currentTimeMillis();
        AdEventTracker.trackEvent(Rm.AdUnit.BANNER, slotId, TrackingEvent.T7, now);

        // Click navigations reuse the banner's own click handling with the refresh flag, while
        // other navigations open the given URL through a URL listener. Both listeners are invoked
        // directly with no view.
        if (isClick) {
            // call the listener. Listening for click
            bannerView.createClickListener(refresh).onClick(null);
        } else {
            bannerView.createUrlClickListener(url).onClick(null);
        }
    }
}
