/*
 * Runnable that BannerCacher posts on the main thread to call the listener's onRmAdReceived after
 * a successful cache.
 */
package rm.com.android.sdk.banner.cache;

import rm.com.android.sdk.RmListener;

class CacheResultNotifier implements Runnable {

  final BannerCacher owner;
  final RmListener.Cache listener;

  CacheResultNotifier(BannerCacher owner, RmListener.Cache listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void run() {
    listener.onRmAdReceived();
  }
}
