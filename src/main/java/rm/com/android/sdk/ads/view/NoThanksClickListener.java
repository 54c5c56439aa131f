/*
 * Dialog-button click handler that holds only the RewardedVideoPresenter; each click calls
 * onFinished with false.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Negative button of the watch dialog: ends the ad unwatched, so no reward is given.
 */
class NoThanksClickListener implements View.OnClickListener {

    final RewardedVideoPresenter presenter;

    NoThanksClickListener(RewardedVideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.onFinished(false);
    }
}
