/*
 * Dialog-button click handler that holds only the RewardedVideoPresenter; each click hands control
 * to playWithoutDialog.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Positive button of the watch dialog: starts the video without asking again.
 */
class OkClickListener implements View.OnClickListener {

    final RewardedVideoPresenter presenter;

    OkClickListener(RewardedVideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.playWithoutDialog();
    }
}
