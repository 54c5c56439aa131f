/*
 * Shows the HTML downloaded by expandWithUrl in the host's expandedView at full-screen size. Hands
 * the display to the main looper, and adds a close button unless that is suppressed.
 */
package rm.com.android.sdk.ads.webview;

import static rm.com.android.sdk.core.DebugLog.log;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import rm.com.android.sdk.a.cache.ImageDownloader.PageDownloadTask.DownloadCallback;

class UrlLoadCallback implements DownloadCallback {
    final AdWebView adWebView;
    final boolean skipCloseButton;

    UrlLoadCallback(AdWebView adWebView, boolean skipCloseButton){
        this.adWebView = adWebView;
        this.skipCloseButton = skipCloseButton;
    }

    @Override
    public void onResult(final String result) {
        // A null or empty download ends here; expandedView stays created but gets no content, and
        // the state is unchanged.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        // The mraid script is injected into the downloaded HTML before it loads; the page goes in as
        // it is, so percent and hash signs in it stay text.
        adWebView.expandedView.loadDataWithBaseURL(null, AdBridge.injectMraidScript(result, AdBridge.MRAID_SCRIPT_URL), "text/html", "UTF-8", null);

        log("expanding to URLL : " + (int) adWebView.screenWidth + " x " + (int) adWebView.screenHeight);

        // The size comes from the host's screenWidth and screenHeight, in pixels.
        RelativeLayout.LayoutParams rp =
                new RelativeLayout.LayoutParams((int) adWebView.screenWidth, (int) adWebView.screenHeight);
        rp.setMargins(0, 0, 0, 0);
        rp.addRule(RelativeLayout.RIGHT_OF);

        adWebView.state = AdState.EXPANDED_TO_URL;

        // Detached from the host, if it is a child there, before it gets its new layout.
        adWebView.removeView(adWebView.expandedView);
        adWebView.expandedView.setLayoutParams(rp);

        new Handler(Looper.getMainLooper()).post(new ExpandToUrlRunnable(this));

        // Built only when neither the caller nor hasPendingClose suppresses it.
        if (!skipCloseButton && !adWebView.hasPendingClose) {
            adWebView.setupCloseButton(adWebView.expandedView);
        }
    }
}
