/*
 * Handles page events for one AdWebView. When a page finishes, banner and interstitial views
 * inject their default position and record a tracking event. Load errors go to the view's
 * listener; every SSL error is cancelled and reported. Every URL load is intercepted: mraid URLs
 * go to handleMraidUrl, and any other navigation is reported once through onNavigate.
 */
package rm.com.android.sdk.ads.webview;

import static rm.com.android.sdk.core.DebugLog.log;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TrackingEvent;

class AdWebViewClient extends WebViewClient {
    final AdWebView adWebView;
    final boolean userNavigation;
    final String trackingId;

    AdWebViewClient(AdWebView adWebView, boolean userNavigation, String trackingId){
        this.adWebView = adWebView;
        this.userNavigation = userNavigation;
        this.trackingId = trackingId;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        log("onLoadResource" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        log("onPageFinished" + url);

        // Position comes from adWebView, but the maximum size comes from the view passed in.
        int[] location = adWebView.getScreenLocation(adWebView);

        if (adWebView.placement != null) {
            // The enum name is sent in lower case, so INLINE goes as "inline" and not as its label
            // "banner".
            adWebView.setDefaultPosition(adWebView.adUnitId, adWebView.placement.toString().toLowerCase(),
                    (int) adWebView.screenWidth, (int) adWebView.screenHeight, view.getWidth(), view.getHeight(),
                    location[0], location[1]);
            // Recorded with the current wall-clock time in milliseconds.
            AdEventTracker.trackEvent(adWebView.adUnit, trackingId, TrackingEvent.T6, System.currentTimeMillis());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        log("onPageStarted" + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        log("onReceivedError" + description);
        // The platform's error code, description and URL go to the listener unchanged.
        adWebView.listener.onError(errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        log("onReceivedError" + error.toString());
        super.onReceivedError(view, request, error);
        adWebView.listener.onError(0, error.toString(), request.getUrl().toString());
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        log("onReceivedHttpAuthRequest" + host);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);

    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        log("onReceivedHttpError" + errorResponse.toString());
        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Every branch cancels, so no load continues past a certificate error. The code is kept for
     * the four named kinds and stays -1 otherwise, and a report with that code and the error text
     * is sent each time.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        int errorCode = -1;

        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                errorCode = SslError.SSL_NOTYETVALID;
                handler.cancel();
                break;
            case SslError.SSL_EXPIRED:
                errorCode = SslError.SSL_EXPIRED;
                handler.cancel();
                break;
            case SslError.SSL_IDMISMATCH:
                errorCode = SslError.SSL_IDMISMATCH;
                handler.cancel();
                break;
            case SslError.SSL_UNTRUSTED:
                errorCode = SslError.SSL_UNTRUSTED;
                handler.cancel();
                break;
            case 1234:
                handler.cancel();
                break;
            default:
                handler.cancel();
                break;
        }

        new ErrorReport.Builder(new Exception()).setCampaignId("onReceivedSslError:" + errorCode + " " + error)
                .setAdUnit(adWebView.adUnit).setUrl(view.getUrl()).build().send();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        log("shouldOverrideUrlLoading" + url);

        if (url.startsWith("mraid://")) {
            adWebView.handleMraidUrl(url);
        } else {
            if (!adWebView.urlNavigating) {
                adWebView.urlNavigating = true;
                adWebView.listener.onNavigate(url, adWebView.isClickUrl(url), userNavigation);
            }
        }
         return true;
    }
}
