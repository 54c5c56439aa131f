/*
 * Forwards the close signal from onClick's click handling to InterstitialPresenter.onDismissed,
 * which notifies the listener and may finish the activity.
 */
package rm.com.android.sdk.ads.view;

import rm.com.android.sdk.banner.click.BannerWebView.CloseListener;

class InterstitialClickListener implements CloseListener {

    final InterstitialPresenter presenter;

    InterstitialClickListener(InterstitialPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClose() {
        presenter.onDismissed();
    }
}
