/*
 * Runnable posted to the main looper by LinkCache; running it calls onRmAdReceived on the stored
 * cache listener.
 */
package rm.com.android.sdk.cache.link;

import rm.com.android.sdk.RmListener;

class LinkCacheCallback implements Runnable {
    final LinkCache owner;
    final RmListener.Cache listener;

    LinkCacheCallback(LinkCache owner, RmListener.Cache listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onRmAdReceived();
    }
}
