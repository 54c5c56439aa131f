/*
 * Runs on the thread that cacheAd starts and hands one non-native cache request to the cacher for
 * its ad unit, passing the application context that init stored. NATIVE has no case, so a native
 * unit sent here does nothing.
 */
package rm.com.android.sdk.core;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.banner.cache.BannerCacher;
import rm.com.android.sdk.cache.fullscreen.FullscreenCache;
import rm.com.android.sdk.cache.link.LinkCache;
import rm.com.android.sdk.cache.rewarded.RewardedVideoCacher;

class CacheTask implements Runnable {

    final String placementId;
    final RmListener.Cache listener;
    final Rm.AdUnit adUnit;
    final AdController owner;

    CacheTask(AdController owner, Rm.AdUnit unit, String placementId, RmListener.Cache listener) {
        this.owner = owner;
        this.adUnit = unit;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The listener is passed through to the cacher, which is then responsible for reporting
        // the result.
        switch (adUnit) {
            case BANNER:
                BannerCacher cacher = new BannerCacher();
                cacher.cacheBanner(AdController.appContext, placementId, listener);
                break;
            case LINK:
                LinkCache linkCache = new LinkCache();
                linkCache.cache(AdController.appContext, placementId, listener);
                break;
            case INTERSTITIAL:
                FullscreenCache fullscreenCache = new FullscreenCache();
                fullscreenCache.cache(AdController.appContext, placementId, listener);
                break;
            case REWARDED_VIDEO:
                RewardedVideoCacher videoCacher = new RewardedVideoCacher();
                videoCacher.cacheRewardedVideo(AdController.appContext, placementId, listener);
                break;
        }
    }
}
