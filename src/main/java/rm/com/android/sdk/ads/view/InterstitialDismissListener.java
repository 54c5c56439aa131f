/*
 * Forwards the close signal from the click-through opened by openClickThrough to
 * InterstitialPresenter.onDismissed.
 */
package rm.com.android.sdk.ads.view;

import rm.com.android.sdk.banner.click.BannerWebView.CloseListener;

class InterstitialDismissListener implements CloseListener{

    final InterstitialPresenter presenter;

    InterstitialDismissListener(InterstitialPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClose() {
        presenter.onDismissed();
    }
}
