/*
 * Click handler bound to one URL at construction; every click forwards that same URL to the
 * layout's presenter through onClick.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Link followed inside an HTML interstitial: reported as a click and opened.
 */
class UrlClickListener implements View.OnClickListener {
    final FullscreenLayout layout;
    final String url;

    UrlClickListener(FullscreenLayout layout, String url) {
        this.layout = layout;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        layout.presenter.onClick(url);
    }
}
