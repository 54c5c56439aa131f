/*
 * Click handler that passes the clicked view itself to closeView, so closeView acts on the exact
 * button pressed, unlike CloseButtonClickListener.
 */
package rm.com.android.sdk.ads.webview;

import android.view.View;

/**
 * Close area of a resized ad: hides the clicked button and returns the ad to its original size and
 * place.
 */
class ResizeCloseClickListener implements View.OnClickListener {
    final AdWebView adWebView;

    ResizeCloseClickListener(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    @Override
    public void onClick(View v) {
        adWebView.closeView(v);
    }
}
