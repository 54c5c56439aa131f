/*
 * Tracks, in six static sets, which placements last finished caching with an ad. The record step
 * adds or removes an id depending on what AdCache holds when the cache finishes. Each isXInStore
 * check needs both that mark and AdCache still holding the ad. The remove methods clear only the
 * marks and never touch AdCache.
 */
package rm.com.android.sdk.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Per ad unit, the placements whose last cache finished with an ad stored. A placement counts as
 * "in store" only while its ad is still in AdCache, so a shown ad never blocks caching again.
 */
public class AdValidator {
    /**
     * Sets are keyed by placement id alone, so the same id is tracked separately per ad type.
     * synchronizedSet makes each single add, remove and contains call atomic.
     */
    private static final Set<String> banners = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> interstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> links = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> nativeCustoms = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> nativeStandards = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> videos = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Mirrors the latest outcome: a finish with an ad marks the id, and a later finish without one
     * unmarks it. A null id is a valid HashSet element.
     */
    private static void record(Set<String> finished, String placementId, boolean stored) {
        if (stored) {
            finished.add(placementId);
        } else {
            finished.remove(placementId);
        }
    }

    /**
     * An interstitial counts as cached when either the primary or the fallback entry exists.
     */
    private static boolean hasInterstitial(String placementId) {
        return AdCache.getInstance().hasInterstitial(placementId) || AdCache.getInstance().hasInterstitialFallback(placementId);
    }

    /** A banner cache finished. */
    public static void onBannerCacheFinished(String placementId) {
        record(banners, placementId, AdCache.getInstance().hasBanner(placementId));
    }

    public static void onInterstitialCacheFinished(String placementId) {
        record(interstitials, placementId, hasInterstitial(placementId));
    }

    public static void onLinkCacheFinished(String placementId) {
        record(links, placementId, AdCache.getInstance().hasLink(placementId));
    }

    public static void checkNative(String placementId) {
        // Records the native result the same way the on...CacheFinished methods do;
        // checkNativeFallback and checkVideo follow the same pattern.
        record(nativeCustoms, placementId, AdCache.getInstance().hasNative(placementId));
    }

    public static void checkNativeFallback(String placementId) {
        record(nativeStandards, placementId, AdCache.getInstance().hasNativeFallback(placementId));
    }

    public static void checkVideo(String placementId) {
        record(videos, placementId, AdCache.getInstance().hasVideo(placementId));
    }

    public static boolean isBannerInStore(String placementId) {
        // Both conditions are needed: the mark alone would stay true after AdCache drops the ad,
        // and AdCache alone would count an ad whose cache never reported finishing.
        return banners.contains(placementId) && AdCache.getInstance().hasBanner(placementId);
    }

    public static boolean isInterstitialInStore(String placementId) {
        return interstitials.contains(placementId) && hasInterstitial(placementId);
    }

    public static boolean isLinkInStore(String placementId) {
        return links.contains(placementId) && AdCache.getInstance().hasLink(placementId);
    }

    public static boolean isNativeCustomInStore(String placementId) {
        return nativeCustoms.contains(placementId) && AdCache.getInstance().hasNative(placementId);
    }

    public static boolean isNativeStandardInStore(String placementId) {
        return nativeStandards.contains(placementId) && AdCache.getInstance().hasNativeFallback(placementId);
    }

    public static boolean isRewardedVideoInStore(String placementId) {
        return videos.contains(placementId) && AdCache.getInstance().hasVideo(placementId);
    }

    public static void removeBanner(String placementId) {
        // Clears only the mark. The ad may stay in AdCache, yet isBannerInStore is false until the
        // next finish records it again.
        banners.remove(placementId);
    }

    public static void removeInterstitial(String placementId) {
        interstitials.remove(placementId);
    }

    public static void removeLink(String placementId) {
        links.remove(placementId);
    }

    public static void removeNativeCustom(String placementId) {
        nativeCustoms.remove(placementId);
    }

    public static void removeNativeStandard(String placementId) {
        nativeStandards.remove(placementId);
    }

    public static void removeRewardedVideo(String placementId) {
        videos.remove(placementId);
    }
}
