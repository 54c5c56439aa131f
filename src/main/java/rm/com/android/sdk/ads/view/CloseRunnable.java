/*
 * Tear-down step run as a Runnable: empties the FullscreenLayout, destroys its content when that
 * is a WebView, then tells the presenter the interstitial was dismissed.
 */
package rm.com.android.sdk.ads.view;

import android.webkit.WebView;

/**
 * Clears the interstitial, destroying a web creative, and dismisses it.
 */
class CloseRunnable implements Runnable {
    final FullscreenLayout layout;

    CloseRunnable(FullscreenLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
        if (layout.contentView instanceof WebView) {
            ((WebView) layout.contentView).destroy();
        }
        layout.presenter.onDismissed();
    }
}
