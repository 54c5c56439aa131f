package rm.com.android.sdk.cache.nativead;

import rm.com.android.sdk.RmListener;

/**
 * Runs on the main looper. listener is non-null because the poster checks it before posting.
 */
class NativeCacheSuccessCallback implements Runnable {

    final NativeAdCacher owner;
    final RmListener.Cache listener;

    NativeCacheSuccessCallback(NativeAdCacher owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
