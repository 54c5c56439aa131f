/*
 * Serves one native placement for both native views. loadModel takes a NativeModel out of the
 * cache and keeps it in adModel, and every later reporting and click method reads that field, so a
 * successful loadModel must come first. Impressions and clicks go to AdEventTracker and
 * DeviceReporter, and clicks are then opened through BannerClickHandler. The listener may be null;
 * each notice to it checks for that.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.ads.provider.AdProvider;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.report.DeviceReporter;

/**
 * Controller of one native ad: takes its model from the cache, reports the impression and clicks,
 * and tells the listener.
 */
public class NativeAdLoader extends AdProvider {
    private final String noModelError = "Couldn't retrieve Native Model";
    private final String webViewError = "Error while opening Native Ad on Webview";

    private Activity activity;
    private String adUnitId;
    private RmListener.Get listener;
    private NativeModel adModel;

    public NativeAdLoader(Activity activity, String slotId, RmListener.Get listener) {
        this.activity = activity;
        adUnitId = slotId;
        this.listener = listener;
    }

    /**
     * With a null listener the failure message goes nowhere.
     */
    final void notifyFailure(String message) {
        if (listener != null) {
            listener.onRmAdFailed(message);
        }
    }

    final String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Consumes the cached model of this type, or reports a failure and returns null. The cache
     * serves a placement's custom ad before its standard one, so a custom ad taken on the way to a
     * standard one is put back.
     */
    final NativeModel loadModel(Rm.Native type) {
        NativeModel custom = null;
        // For a standard request while a native ad is cached, the first model taken is set aside
        // so that the second getModel reaches the standard one.
        if (type == Rm.Native.NATIVE_AD_STANDARD && AdCache.getInstance().hasNative(adUnitId)) {
            custom = (NativeModel) getModel(Rm.AdUnit.NATIVE, adUnitId);
        }
        adModel = (NativeModel) getModel(Rm.AdUnit.NATIVE, adUnitId);
        // The set-aside model is put back even when the second getModel found nothing. If only one
        // model was cached, a standard request therefore fails and leaves that model in the cache.
        if (custom != null) {
            AdCache.getInstance().putNative(adUnitId, custom);
        }

        if (adModel == null) {
            notifyFailure(noModelError);
        }
        return adModel;
    }

    /**
     * Requires a model from loadModel.
     */
    public void trackImpression() {
        // Both tracking events are stamped with the current time. The IMPRESSION report carries
        // the model's fetch id, which ties it to the served ad.
        AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, adUnitId, TrackingEvent.T5, System.currentTimeMillis());
        AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, adUnitId, TrackingEvent.T6, System.currentTimeMillis());
        new DeviceReporter().reportEvent(activity, Rm.AdUnit.NATIVE, adUnitId, adModel.getFetchId(), AdEvent.IMPRESSION);
    }

    public void onDisplayed() {
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    public void onDismissed() {
        if (listener != null) {
            listener.onRmAdDismissed();
        }
    }

    /**
     * The code, description and failing URL are not passed on; the listener only gets the fixed
     * message.
     */
    public void onWebViewError(int code, String desc, String fail) {
        notifyFailure(webViewError);
    }

    /**
     * A link followed in the ad: the click is reported and the listener told before the URL opens.
     */
    public void handleClick(String url) {
        // T7 and the CLICK report are sent here for a URL that comes from the page itself.
        AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, adUnitId, TrackingEvent.T7, System.currentTimeMillis());
        new DeviceReporter().reportEvent(activity, Rm.AdUnit.NATIVE, adUnitId, adModel.getFetchId(), AdEvent.CLICK);
        if (listener != null) {
            listener.onRmAdClicked();
        }

        new BannerClickHandler(activity, adModel.getClickHandler())
                .handleClick(activity, url, adUnitId, Rm.AdUnit.NATIVE, adModel.getFetchId());
    }

    /**
     * A click on the ad itself: the click request to the server reports it and gives the URL to
     * open.
     */
    public void handleAdClick() {
        // No local T7 event or DeviceReporter click report is sent on this path, and the listener
        // is told after the open has started, the reverse of handleClick's order.
        new BannerClickHandler(activity, adModel.getClickHandler())
                .openAd(Rm.AdUnit.NATIVE, adUnitId, adModel.getFetchId());
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }
}
