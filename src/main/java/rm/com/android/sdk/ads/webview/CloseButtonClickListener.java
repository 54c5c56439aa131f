/*
 * Click handler that passes the AdWebView itself to closeWebView. The clicked view is ignored, so
 * any button wired to it closes the same ad.
 */
package rm.com.android.sdk.ads.webview;

import android.view.View;

/**
 * Close button of an expanded ad: closes the expanded view and puts the ad back in place.
 */
class CloseButtonClickListener implements View.OnClickListener {
    final AdWebView adWebView;

    CloseButtonClickListener(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public void onClick(View v) {
        adWebView.closeWebView(adWebView);
    }
}
