/*
 * Loads a banner ad model for one slot, checks it and hands its image or HTML to an RMBannerView.
 * It also reports impressions, clicks and failures to the tracker, the device reporter and an
 * optional RmListener.Get. The view drives it: onLoadComplete calls loadBanner, which must run
 * before trackImpression, handleClick or handleReloadClick because those read adModel.
 * requestCache asks AdController to cache a new ad, and BannerCacheListener then calls the view's
 * onLoadComplete(true), which comes back into loadBanner. Clicks open content through
 * BannerClickHandler, whose close listeners call closeIfInterstitial.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.BannerModel;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.ads.provider.AdProvider;
import rm.com.android.sdk.core.AdController;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.TrackingEvent;

public class BannerAdController extends AdProvider {
    private final String noModelError = "Couldn't retrieve Banner Model";
    private final String noCreativeError = "No Banner creative found";
    private final String noImageError = "Couldn't find Banner image";
    private final String webViewError = "Error while opening Banner Ad on Webview";
    private final String reloadError = "Failed to reload RMBanner after click";

    private Activity activity;
    private String adUnitId;

    private BannerModel adModel;
    private RmListener.Get listener;
    private RMBannerView bannerView;

    public BannerAdController(Activity activity, String slotId, RmListener.Get listener) {
        this.activity = activity;
        adUnitId = slotId;
        this.listener = listener;
    }

    // ============================================================================================

    final void notifyFailure(String message) {
        // A null listener is allowed; failures are then dropped.
        if(listener != null) {
            listener.onRmAdFailed(message);
        }
    }

    /**
     * Returns true when the model is unusable and a failure has already been reported, and false
     * when it can be shown, so callers go on only on false. The null check comes first so
     * hasNoCreative never sees a null model.
     */
    private boolean validateModel() {
        if (adModel == null) {
            notifyFailure(noModelError);
        } else if(hasNoCreative()) {
            notifyFailure(noCreativeError);
        } else {
            return false;
        }

        return true;
    }

    /**
     * True only when both image and HTML are null; a model with either one counts as having a
     * creative.
     */
    private boolean hasNoCreative() {
        return adModel.getImage() == null && adModel.getHtml() == null;
    }

    /**
     * Relies on adModel from an earlier loadBanner for the fetch id; each tracker event takes its
     * own timestamp.
     */
    public void trackImpression() {
        AdEventTracker.trackEvent(Rm.AdUnit.BANNER, adUnitId, TrackingEvent.T5, System.currentTimeMillis());
        AdEventTracker.trackEvent(Rm.AdUnit.BANNER, adUnitId, TrackingEvent.T6, System.currentTimeMillis());
        DeviceReporter deviceReporter = new DeviceReporter();
        deviceReporter.reportEvent(activity, Rm.AdUnit.BANNER, adUnitId, adModel.getFetchId(), AdEvent.IMPRESSION);
    }

    /**
     * The code, description and URL are ignored; the listener always receives the fixed
     * webViewError text.
     */
    public void onWebViewError(int code, String desc, String fail) {
        notifyFailure(webViewError);
    }

    /**
     * The click is reported and the listener notified before the click handler runs; closing the
     * opened content finishes the host activity only if it is an RmInterstitial.
     */
    public void handleClick(String url) {
        DeviceReporter deviceReporter = new DeviceReporter();
        deviceReporter.reportEvent(activity, Rm.AdUnit.BANNER, adUnitId, adModel.getFetchId(), AdEvent.CLICK);
        if(listener != null) {
            listener.onRmAdClicked();
        }

        new BannerClickHandler(activity, adModel.getClickHandler())
                .handleClickWithListener(activity, url, adUnitId, new BannerOpenListener(this), Rm.AdUnit.BANNER, adModel.getFetchId());
    }

    public void requestCache(RMBannerView bannerView) {
        AdController.getInstance()
                .cacheAd(Rm.AdUnit.BANNER, adUnitId, new BannerCacheListener(this, bannerView));
    }

    /**
     * The view is stored before the model is fetched. An image takes priority over HTML when both
     * are present, and a bitmap that fails to load reports noImageError instead of showing
     * anything.
     */
    public void loadBanner(RMBannerView bannerView, boolean refresh) {
        this.bannerView = bannerView;
        adModel = (BannerModel) getModel(Rm.AdUnit.BANNER, adUnitId);

        if (!validateModel()) {
            if (adModel.getImage() != null) {
                // show image
                Bitmap bmp = loadBitmap(activity, adModel.getImage());
                if (bmp == null) {
                    notifyFailure(noImageError);
                } else {
                    bannerView.showBitmap(bmp, refresh);
                }
            } else if (adModel.getHtml() != null) {
                // display html
                bannerView.loadAd(adModel.getHtml(), adUnitId, refresh);
            }
        }
    }

    public void onDisplayed() {
        if(listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    public void closeIfInterstitial() {
        if(activity instanceof  RmInterstitial) {
            activity.finish();
        }
    }

    /**
     * Unlike handleClick, this opens the ad first, sends no click report to DeviceReporter here,
     * and notifies the listener afterwards.
     */
    public void handleReloadClick() {
        new BannerClickHandler(activity, adModel.getClickHandler())
                .openAdWithListener(Rm.AdUnit.BANNER, adUnitId, adModel.getFetchId(), new BannerDismissListener(this));
        if(listener != null) {
            listener.onRmAdClicked();
        }
    }
}
