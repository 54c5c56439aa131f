/*
 * Dialog-button click handler that holds only the RewardedVideoPresenter; each click calls
 * resumeVideo on it.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;

/**
 * Button of the skip dialog: goes back to the video where it was paused.
 */
class WatchClickListener implements View.OnClickListener {

    final RewardedVideoPresenter presenter;

    WatchClickListener(RewardedVideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.resumeVideo();
    }
}
