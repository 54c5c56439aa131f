package rm.com.android.sdk.cache.rewarded;

import rm.com.android.sdk.RmListener;

/**
 * Runs on the main looper. listener is non-null because the poster checks it before posting.
 */
class RewardedCacheSuccessCallback implements Runnable {

    final RewardedVideoCacher owner;
    final RmListener.Cache listener;

    RewardedCacheSuccessCallback(RewardedVideoCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
