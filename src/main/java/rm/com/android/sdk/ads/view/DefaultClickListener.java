/*
 * Click handler for a non-HTML interstitial's content: every click goes to the layout's presenter
 * as a click-through and carries no URL of its own.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Click on the interstitial image: the click URL comes from the server.
 */
class DefaultClickListener implements View.OnClickListener {
    final FullscreenLayout layout;

    DefaultClickListener(FullscreenLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.presenter.openClickThrough();
    }
}
