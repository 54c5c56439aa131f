/*
 * Click handler for the fullscreen interstitial's close button: every click asks the owning
 * FullscreenLayout to close.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Close button of the interstitial.
 */
class CloseClickListener implements View.OnClickListener {
    final FullscreenLayout layout;

    CloseClickListener(FullscreenLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.close();
    }
}
