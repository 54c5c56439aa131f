/*
 * Holds ready-to-show ad models in memory per placement id, one map per ad kind plus fallback maps
 * for interstitials and natives. Loaders store with the put methods, views check with the has
 * methods and then consume with take, which removes what it returns. The maps are static but
 * created in the private constructor, so they exist only after getInstance has run once.
 */
package rm.com.android.sdk.cache;

import java.util.HashMap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.AdModel;
import rm.com.android.sdk.ad.model.BannerModel;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ad.model.LinkAd;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.ad.model.RewardedVideoModel;
import rm.com.android.sdk.ad.model.VideoModel;

public class AdCache {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AdCache instance;

    // Banners and interstitials
    private static HashMap<String, BannerModel> bannerCache;
    /**
     * Keyed by placement id; a put replaces any earlier entry for the same id.
     */
    private static HashMap<String, InterstitialModel> interstitialCache;

    // Native Ads
    private static HashMap<String, NativeModel> nativeCache;
    private static HashMap<String, NativeModel> nativeFallbackCache;


    private static HashMap<String, LinkAd> linkCache;

    /**
     * Interstitial fallbacks are video models, used when no regular interstitial is cached.
     */
    private static HashMap<String, VideoModel> interstitialFallbackCache;
    private static HashMap<String, RewardedVideoModel> videoCache;

    private AdCache() {
        bannerCache = new HashMap<>();
        interstitialCache = new HashMap<>();
        nativeCache = new HashMap<>();
        nativeFallbackCache = new HashMap<>();
        linkCache = new HashMap<>();
        interstitialFallbackCache = new HashMap<>();
        videoCache = new HashMap<>();
    }

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                // The second null check under the lock stops two threads that both saw null from
                // building two caches.
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Reads and removes the entry for the placement; a type with nothing cached gives null.
     */
    public AdModel take(Rm.AdUnit type, String placementId) {
        AdModel ad = null;
        switch (type) {
            case BANNER:
                ad = bannerCache.get(placementId);
                bannerCache.remove(placementId);
                break;
            // A regular interstitial is preferred; the fallback is read and removed only when the
            // regular entry is null. With both cached for "p1", the first take returns the regular
            // model and leaves the fallback, and a second take returns the fallback.
            case INTERSTITIAL:
                ad = interstitialCache.get(placementId);
                if (ad == null) {
                    ad = interstitialFallbackCache.get(placementId);
                    interstitialFallbackCache.remove(placementId);
                }
                interstitialCache.remove(placementId);
                break;
            // Natives follow the same rule with their own fallback map.
            case NATIVE:
                ad = nativeCache.get(placementId);
                if (ad == null) {
                    ad = nativeFallbackCache.get(placementId);
                    nativeFallbackCache.remove(placementId);
                }
                nativeCache.remove(placementId);
                break;
            case LINK:
                ad = linkCache.get(placementId);
                linkCache.remove(placementId);
                break;
            case REWARDED_VIDEO:
                ad = videoCache.get(placementId);
                videoCache.remove(placementId);
                break;
        }
        return ad;
    }

    /**
     * These checks test keys only, so an entry stored with a null model still counts as present
     * while take returns null for it.
     */
    public boolean hasBanner(String placementId) {
        return bannerCache.containsKey(placementId);
    }

    /**
     * Only the regular native map is checked; the fallback map has its own method.
     */
    public boolean hasNative(String placementId) {
        return nativeCache.containsKey(placementId);
    }

    public boolean hasNativeFallback(String placementId) {
        return nativeFallbackCache.containsKey(placementId);
    }

    public boolean hasLink(String placementId) {
        return linkCache.containsKey(placementId);
    }

    public boolean hasInterstitial(String placementId) {
        return interstitialCache.containsKey(placementId);
    }

    public boolean hasInterstitialFallback(String placementId) {
        return interstitialFallbackCache.containsKey(placementId);
    }

    public boolean hasVideo(String placementId) {
        return videoCache.containsKey(placementId);
    }

    public void putBanner(String placementId, BannerModel ad) {
        bannerCache.put(placementId,ad);
    }

    public void putInterstitial(String placementId, InterstitialModel ad) {
        interstitialCache.put(placementId,ad);
    }

    public void putLink(String placementId, LinkAd ad) {
        linkCache.put(placementId,ad);
    }

    public void putNative(String placementId, NativeModel ad) {
        nativeCache.put(placementId,ad);
    }

    public void putVideo(String placementId, RewardedVideoModel ad) {
        videoCache.put(placementId,ad);
    }

    public void putInterstitialFallback(String placementId, VideoModel ad) {
        interstitialFallbackCache.put(placementId,ad);
    }

    public void putNativeFallback(String placementId, NativeModel ad) {
        nativeFallbackCache.put(placementId,ad);
    }
}
