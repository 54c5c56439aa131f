/*
 * Turns the cached interstitial model for one placement into a filled FullscreenLayout and relays
 * display, click, impression, error and dismissal events to the listener and to reporting.
 * buildLayout must run before onClick, trackImpression or openClickThrough, since those read the
 * model it stores. An HTML creative is preferred over images. The close image comes from the model
 * URL or, when that gives no bitmap, from an embedded fallback.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.ads.provider.AdProvider;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.TrackingEvent;

/**
 * Interstitial View: Create the Fullscreen layout and the Fullscreen View
 */
public class InterstitialPresenter extends AdProvider {

    private Activity activity;
    private String placementId;
    private InterstitialModel model;
    private FullscreenLayout layout;
    private RmListener.Show listener;

    /**
     * Messages passed to onRmAdFailed for each failure case.
     */
    private final String modelError = "Couldn't retrieve Fullscreen Model";
    private final String noCreativeError = "No Fullscreen creative found";
    private final String imageError = "Couldn't find Fullscreen image";
    private final String webViewError = "Error while opening Fullscreen Ad on Webview";
    private final String reloadError = "Failed to reload Fullscreen after click";

    public InterstitialPresenter(Activity activity, String placementId, RmListener.Show listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    private void notifyFailed(String msg) {
        if (listener != null) {
            listener.onRmAdFailed(msg);
        }
    }

    /**
     * Returns true when the model is unusable and a failure was already reported, false when it
     * may be shown.
     */
    private boolean validateModel() {
        if (model == null) {
            notifyFailed(modelError);
        } else if (hasNoCreative()) {
            notifyFailed(noCreativeError);
        } else {
            return false;
        }
        return true;
    }

    /**
     * True only when all three creative fields are null; any one of them is enough to show
     * something.
     */
    private boolean hasNoCreative() {
        return model.getImagePortrait() == null &&
                model.getImageLandscape() == null &&
                model.getHtml() == null;
    }

    public RelativeLayout buildLayout(FullscreenLayout layout) {
        this.layout = layout;
        // take removes the entry, so a second call for the same placement gets null unless the
        // cache was refilled.
        model = (InterstitialModel) getModel(Rm.AdUnit.INTERSTITIAL, placementId);

        if (model == null) {
            if (listener != null) {
                // A missing model is reported with an empty message rather than modelError.
                listener.onRmAdFailed("");
            }
            return null;
        }

        // An HTML creative wins even when image URLs are also present, and no images are loaded
        // then.
        if (model.getHtml() != null) {
            String urlClose = model.getCloseButton();
            Bitmap bitmap = loadBitmap(activity, urlClose);
            if (bitmap == null) {
                // Decoded only when the close button URL gives no bitmap.
                byte[] data = Base64.decode(StringUtils.closeButtonImage, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            return layout.loadCreative(model.getHtml(), placementId, bitmap, false);
        }

        String urlLandscape;
        String urlPortrait = model.getImagePortrait();
        // Both image URLs must be present; if either is null, null is returned and the listener is
        // not called.
        if (urlPortrait != null) {
            urlLandscape = model.getImageLandscape();
            if (urlLandscape != null) {
                String urlClose = model.getCloseButton();
                if (validateModel()) {
                    return null;
                }
                if (urlPortrait == null || urlLandscape == null) {
                    notifyFailed(imageError);
                    return null;
                }
                // A missing portrait or landscape bitmap aborts with imageError, while a missing
                // close image falls back to the embedded one.
                Bitmap portraitImage = loadBitmap(activity, urlPortrait);
                Bitmap landscapeImage = loadBitmap(activity, urlLandscape);
                Bitmap closeImage = loadBitmap(activity, urlClose);
                if (portraitImage == null || landscapeImage == null) {
                    notifyFailed(imageError);
                    return null;
                }
                if (closeImage == null) {
                    byte[] data = Base64.decode(StringUtils.closeButtonImage, Base64.DEFAULT);
                    closeImage = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                return layout.setImages(portraitImage, landscapeImage, closeImage);
            }
        }
        return null;

    }

    /**
     * The listener hears first; the activity is finished only when it is an RmInterstitial, so any
     * other host activity keeps running.
     */
    public void onDismissed() {
        if (listener != null) {
            listener.onRmAdDismissed();
        }
        if (activity instanceof RmInterstitial) {
            activity.finish();
        }
    }

    public void onWebViewError(int errorCode, String description, String failingUrl) {
        notifyFailed(webViewError);
    }


    /**
     * Reports the click, notifies the listener, then hands the URL to BannerClickHandler with an
     * InterstitialClickListener so that closing the target dismisses this ad.
     */
    public void onClick(String url) {
        DeviceReporter reporter = new DeviceReporter();
        reporter.reportEvent(activity,Rm.AdUnit.INTERSTITIAL, placementId, model.getFetchId(), AdEvent.CLICK);

        if (listener != null) {
            listener.onRmAdClicked();
        }
        new BannerClickHandler(activity, model.getClickHandler()).handleClickWithListener(activity, url, placementId, new InterstitialClickListener(this), Rm.AdUnit.INTERSTITIAL, model.getFetchId());
    }

    /**
     * Records T5 and T6 with separate timestamp reads, then reports the impression with the
     * model's fetch id.
     */
    public void trackImpression() {
        AdEventTracker.trackEvent(Rm.AdUnit.INTERSTITIAL, placementId, TrackingEvent.T5, System.currentTimeMillis());
        AdEventTracker.trackEvent(Rm.AdUnit.INTERSTITIAL, placementId, TrackingEvent.T6, System.currentTimeMillis());
        DeviceReporter reporter = new DeviceReporter();
        reporter.reportEvent(activity,Rm.AdUnit.INTERSTITIAL, placementId, model.getFetchId(), AdEvent.IMPRESSION);
    }

    public void onDisplayed() {
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    /**
     * Unlike onClick, the handler opens first and the listener hears of the click afterwards; no
     * click report is sent here.
     */
    public void openClickThrough() {
        new BannerClickHandler(activity, model.getClickHandler()).openAdWithListener(Rm.AdUnit.INTERSTITIAL, placementId, model.getFetchId(), new InterstitialDismissListener(this));
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }

}
