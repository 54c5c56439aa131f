/*
 * Shows the standard native ad by loading its HTML into an AdWebView, and turns the web view's
 * callbacks into NativeAdLoader calls. attach must be called first: it sets model and webView,
 * which onGlobalLayout reads when the first layout loads the HTML and reports the impression.
 * Because this view is the web view's AdEventListener, page closes, errors and navigations come
 * back through onReady, onError and onNavigate.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.ads.webview.AdEventListener;
import rm.com.android.sdk.ads.webview.AdWebView;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.StringUtils;

/**
 * Standard native ad: the ad's HTML shown in an AdWebView that fills this view. The app gives the
 * view its size.
 */
@SuppressLint("ViewConstructor")
public class RMNativeViewStandard extends RelativeLayout implements AdEventListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private final String noCreativeError = "No Native creative found";

    private Activity activity;
    private NativeAdLoader controller;
    private NativeModel model;
    private AdWebView webView;

    public RMNativeViewStandard(Activity activity, NativeAdLoader controller) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Takes the ad and adds its web view. The HTML is loaded once the web view is laid out.
     */
    public void attach() {
        model = controller.loadModel(Rm.Native.NATIVE_AD_STANDARD);
        // loadModel has already told the listener of the failure.
        if (model == null) {
            return;
        }
        if (StringUtils.isEmpty(model.getHtml())) {
            controller.notifyFailure(noCreativeError);
            return;
        }

        webView = new AdWebView(activity, this, Rm.AdUnit.NATIVE, controller.getAdUnitId(), false, this);
        addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the HTML loads and the impression is counted only once.
        webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The HTML is loaded as plain text with a null base URL; no MRAID script is injected on
        // this path.
        webView.loadDataWithBaseURL(null, model.getHtml(), "text/html", "UTF-8", null);
        controller.trackImpression();
        controller.onDisplayed();
    }

    /**
     * The page closed the ad.
     */
    @Override
    public void onReady() {
        // GONE takes the ad out of the app's layout; the web view itself is not destroyed here.
        setVisibility(View.GONE);
        controller.onDismissed();
    }

    @Override
    public void onError(Integer errorCode, String description, String failingUrl) {
        // The listener gets only the fixed message, while the error code and failing URL go into
        // an error report tagged with the native unit.
        controller.onWebViewError(errorCode, description, failingUrl);
        new ErrorReport.Builder(new Exception())
                .setCampaignId("onrmWebViewFailed : " + errorCode)
                .setAdUnit(Rm.AdUnit.NATIVE)
                .setUrl(failingUrl)
                .build().send();
    }

    /**
     * A URL marked as the ad's click goes through the server's click URL; any other link opens as
     * it is.
     */
    @Override
    public void onNavigate(String url, boolean isClick, boolean userInitiated) {
        if (isClick) {
            controller.handleAdClick();
        } else {
            controller.handleClick(url);
        }
    }
}
