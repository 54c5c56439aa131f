package rm.com.android.sdk.cache.nativead;

import rm.com.android.sdk.RmListener;

/**
 * Runs on the main looper. cache is non-null because the poster checks it before posting.
 */
class NativeCacheSuccessCallback implements Runnable {

    final NativeAdCacher owner;
    final RmListener.Cache cache;

    NativeCacheSuccessCallback(NativeAdCacher owner, RmListener.Cache cache) {
        this.owner = owner;
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.onRmAdReceived();
    }
}
