/*
 * Runnable that FullscreenCache posts to the main looper; running it calls onRmAdReceived on the
 * stored cache listener.
 */
package rm.com.android.sdk.cache.fullscreen;

import rm.com.android.sdk.RmListener;

class CacheCallback implements Runnable {
    final FullscreenCache owner;
    final RmListener.Cache listener;

    CacheCallback(FullscreenCache owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
