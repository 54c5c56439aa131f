/*
 * Runs on the thread that cacheNativeAd starts and passes the stored native kind, placement id and
 * optional size to a new NativeAdCacher, along with the application context that init saved.
 */
package rm.com.android.sdk.core;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.cache.nativead.NativeAdCacher;

class NativeCacheTask implements Runnable {

    final String placementId;
    final RmListener.Cache listener;
    final Rm.Native nativeType;
    final AdController owner;
    /**
     * Nullable sizes copied as given by cacheNativeAd.
     */
    final Integer width;
    final Integer height;

    NativeCacheTask(AdController owner, Rm.Native nativeType, String placementId, Integer width, Integer height, RmListener.Cache listener) {
        this.owner = owner;
        this.nativeType = nativeType;
        this.placementId = placementId;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        NativeAdCacher cacher = new NativeAdCacher();
        cacher.cacheNativeAd(AdController.appContext, nativeType, placementId, width, height, listener);
    }
}
