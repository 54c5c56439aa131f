package rm.com.android.sdk.cache.rewarded;

import rm.com.android.sdk.RmListener;

/**
 * Runs on the main looper. cache is non-null because the poster checks it before posting.
 */
class RewardedCacheSuccessCallback implements Runnable {

    final RewardedVideoCacher owner;
    final RmListener.Cache cache;

    RewardedCacheSuccessCallback(RewardedVideoCacher owner, RmListener.Cache cache) {
        this.owner = owner;
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.onRmAdReceived();
    }
}
