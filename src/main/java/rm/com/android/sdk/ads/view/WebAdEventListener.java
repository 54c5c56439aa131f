/*
 * Connects AdWebView events from an HTML interstitial to the FullscreenLayout and its presenter.
 * Readiness dismisses the ad, errors go to the listener and to ErrorReport, and navigation is
 * tracked and routed to a click listener.
 */
package rm.com.android.sdk.ads.view;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.ads.webview.AdEventListener;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TrackingEvent;

class WebAdEventListener implements  AdEventListener {

    final FullscreenLayout layout;
    /**
     * The placement id that FullscreenLayout passes in, used as the tracking key.
     */
    final String placementId;

    WebAdEventListener(FullscreenLayout layout, String placementId) {
        this.layout = layout;
        this.placementId = placementId;
    }

    @Override
    public void onReady() {
        if (layout.presenter != null) {
            layout.presenter.onDismissed();
        }
        // The activity is finished only when it is an RmInterstitial.
        if (layout.activity instanceof RmInterstitial) {
            layout.activity.finish();
        }
    }

    @Override
    public void onError(Integer errorCode, String description, String failingUrl) {
        // The listener hears of the failure before the report is built; the error code goes into
        // the campaign id field.
        layout.presenter.onWebViewError(errorCode, description, failingUrl);
        new ErrorReport.Builder(new Exception())
                .setCampaignId("onrmWebViewFailed " + errorCode)
                .setAdUnit(Rm.AdUnit.INTERSTITIAL)
                .setUrl(failingUrl)
                .build().send();
    }

    @Override
    public void onNavigate(String creativeUrl, boolean openDefaultClick, boolean userInitiated) {
        // T7 is recorded for every navigation before it is routed; openDefaultClick picks the
        // layout's default click handling over the creative URL.
        AdEventTracker.trackEvent(Rm.AdUnit.INTERSTITIAL, placementId, TrackingEvent.T7, System.currentTimeMillis());
        if (openDefaultClick) {
            layout.createDefaultClickListener().onClick(null);
        } else {
            layout.createUrlClickListener(creativeUrl).onClick(null);
        }
    }
}
