/*
 * Waits for the first layout of the banner's content, then loads an HTML creative into its web
 * view with the MRAID script injected, and reports the impression and the display through the
 * banner's controller. The isLoading flag on the banner view lets only one listener do this.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;
import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.webview.AdBridge;
import rm.com.android.sdk.ads.webview.AdWebView;

/**
 * Runs once, on the first layout of the banner's content: an HTML creative is loaded into its
 * AdWebView, then the banner counts as displayed.
 */
class BannerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final RMBannerView bannerView;
    final boolean isWebContent;
    final View content;

    BannerLayoutListener(RMBannerView bannerView, boolean isWebContent) {
        this.bannerView = bannerView;
        this.isWebContent = isWebContent;
        content = bannerView.contentView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes neither reload the creative nor count a second
        // impression.
        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // isLoading lives on the banner view, so a listener that finds it already set returns
        // without loading or tracking anything.
        if (bannerView.isLoading) {
            return;
        }
        bannerView.isLoading = true;

        if (isWebContent) {
            // loadAd keeps the creative's HTML in creativeHtml.
            ((AdWebView) content).loadDataWithBaseURL(null,
                    AdBridge.injectMraidScript(bannerView.creativeHtml, AdBridge.MRAID_SCRIPT_URL), "text/html", "UTF-8", null);
        }
        bannerView.controller.trackImpression();
        bannerView.controller.onDisplayed();
    }
}
