/*
 * Entry point for the ad SDK, reached through a lazily created singleton. init stores the
 * application context and marks the controller READY. cacheAd and cacheNativeAd then start a
 * worker thread per request, unless an ad is already held for that placement. getBannerAd,
 * getNativeAd, showAd and openLink act only when isAdLoaded reports a loaded ad for the normalized
 * placement id; most of them then validate their arguments, record tracking events in
 * AdEventTracker, and build a view or launch RmInterstitial. The user-profile setters forward to
 * the UserInformation singleton.
 */
package rm.com.android.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.banner.BannerAdController;
import rm.com.android.sdk.ads.link.LinkAdController;
import rm.com.android.sdk.ads.nativeAd.CustomNativeView;
import rm.com.android.sdk.ads.nativeAd.NativeAdLoader;
import rm.com.android.sdk.ads.nativeAd.RMNativeViewStandard;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.cache.AdValidator;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.cache.ListenerRegistry;
import rm.com.android.sdk.report.info.UserInformation;
import rm.com.android.sdk.report2.AdReportBuilder;

/**
 * Callers reach the one instance through getInstance, so the state set by init is seen by every
 * later call.
 */
public class AdController {

    /**
     * Set only by a successful init and read by the CacheTask and NativeCacheTask worker threads;
     * it is null until then.
     */
    static Context appContext;
    private static HashMap<String, RmListener.Get> listenersByPlacement = new HashMap<>();
    private String extraData;
    /**
     * Null until init succeeds, then READY; nothing in this class sets it back.
     */
    private InitState state;
    private final String initErrorMessage = "You must call 'rm.init(String appId)' before other rm methods";
    private final String activityErrorMessage = "Activity must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    private final String adUnitErrorMessage = "rm.AdUnit must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    private final String placementErrorMessage = "PlacementId must not be null in 'rm.Get(Activity, rm.AdUnit, String, rmListener.Get)";
    /**
     * These cached-ad messages are only logged by isAlreadyCached; they are never passed to a
     * listener.
     */
    private final String bannerCachedMessage = "A Banner ad has already been cached for this placement id and is ready to be shown";
    private final String nativeCachedMessage = "A Native ad has already been cached for this placement id and is ready to be shown";
    private final String interstitialCachedMessage = "A Interstitial ad has already been cached for this placement id and is ready to be shown";
    private final String rewardedCachedMessage = "A Rewarded Video ad has already been cached for this placement id and is ready to be shown";
    private final String linkCachedMessage = "A Link ad has already been cached for this placement id and is ready to be shown";
    private static AdController instance = null;

    /**
     * Private so that getInstance is the only way to obtain a controller.
     */
    private AdController(){

    }

    // The last failing check wins; the resulting message is logged and returned
    private String validateArgs(Activity activity, Rm.AdUnit adUnit, String placementId) {
        String errorMsg = null;
        // For example, if the controller is uninitialized and the activity is also null, the
        // activity message replaces the init message and is the one returned.
        if (isNotInitialized()) {
            errorMsg = initErrorMessage;
        }
        if (activity == null) {
            errorMsg = activityErrorMessage;
        }
        if (adUnit == null) {
            errorMsg = adUnitErrorMessage;
        }
        if (placementId == null) {
            errorMsg = placementErrorMessage;
        }
        if (errorMsg != null) {
            Logger.error(errorMsg);
        }
        return errorMsg;
    }

    /**
     * The lock is taken only while instance is still null; the second check inside stops two
     * threads that both passed the first check from each creating a controller.
     */
    public static AdController getInstance() {
        if (instance == null) {
            synchronized (AdController.class) {
                if (instance == null) {
                    instance = new AdController();
                }
            }
        }
        return instance;
    }

    // Returns true if an ad is already cached; otherwise clears the stale entry for the placement
    private boolean isAlreadyCached(Rm.AdUnit adUnit, String placementId, Rm.Native nativeType) {

        // An ad counts as already held if the AdCache singleton has it ("ready") or the
        // AdValidator store has it ("cached"); the removal below runs only when both checks are
        // false.
        switch (adUnit) {
            case BANNER:
                if (isBannerReady(placementId) || isBannerInStore(placementId)) {
                    Logger.error(bannerCachedMessage);
                    return true;
                }
                AdValidator.removeBanner(placementId);
                break;
            case LINK:
                if (isLinkReady(placementId) || isLinkCached(placementId)) {
                    Logger.error(linkCachedMessage);
                    return true;
                }
                AdValidator.removeLink(placementId);
                break;
            case INTERSTITIAL:
                if (isInterstitialReady(placementId) || isInterstitialCached(placementId)) {
                    Logger.error(interstitialCachedMessage);
                    return true;
                }
                AdValidator.removeInterstitial(placementId);
                break;

            case REWARDED_VIDEO:
                if (isRewardedReady(placementId) || isRewardedVideoCached(placementId)) {
                    Logger.error(rewardedCachedMessage);
                    return true;
                }
                AdValidator.removeRewardedVideo(placementId);
                break;

            // When nativeType is null, as cacheAd passes, neither branch runs, nothing is removed
            // and false is returned.
            case NATIVE:
                if (Rm.Native.NATIVE_AD_STANDARD.equals(nativeType)) {
                    if (isNativeStandardReady(placementId) || isNativeStandardCached(placementId)) {
                        Logger.error(nativeCachedMessage);
                        return true;
                    }
                    AdValidator.removeNativeStandard(placementId);
                } else if (Rm.Native.NATIVE_AD_CUSTOM.equals(nativeType)) {
                    if (isNativeCustomReady(placementId) || isNativeCustomCached(placementId)) {
                        Logger.error(nativeCachedMessage);
                        return true;
                    }
                    AdValidator.removeNativeCustom(placementId);
                }

                break;
        }

        return false;
    }

    private boolean isNotInitialized() {
        // Before any successful init, state is null, so this returns true.
        return this.state != InitState.READY;
    }

    private boolean isBannerInStore(String placementId) {
        return AdValidator.isBannerInStore(placementId);
    }

    private boolean isNativeStandardCached(String placementId) {
        return AdValidator.isNativeStandardInStore(placementId);
    }

    private boolean isNativeCustomCached(String placementId) {
        return AdValidator.isNativeCustomInStore(placementId);
    }

    private boolean isInterstitialCached(String placementId) {
        return AdValidator.isInterstitialInStore(placementId);
    }

    private boolean isRewardedVideoCached(String placementId) {
        return AdValidator.isRewardedVideoInStore(placementId);
    }

    // Falls back to the default placement id when none is given
    private String normalizePlacementId(String placementId) {
        // Both null and empty ids map to the same default constant, so later code never receives a
        // null or empty id.
        return TextUtils.isEmpty(placementId) ? "12345678901234567890abcd" : placementId;
    }

    /**
     * Fixes autoShow to true; only BANNER has a case in getBannerAd, so any other loaded unit
     * still records T4 but returns null.
     */
    public <T> T getAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Get listener) {
        return getBannerAd(activity, adUnit, placementId, true, listener);
    }

    /**
     * T is inferred from the caller's target type; the unchecked cast means a wrong target type
     * fails with ClassCastException at the call site, not here.
     */
    public <T> T getBannerAd(Activity activity, Rm.AdUnit adUnit, String placementId, boolean autoShow, RmListener.Get listener){
        T banner = null;
        String id = normalizePlacementId(placementId);
        // With no loaded ad the method returns null without calling the listener; NATIVE never
        // passes here because isAdLoaded is given a null native type.
        if (isAdLoaded(adUnit, id, null)) {
            String errorMsg = validateArgs(activity, adUnit, id);

            if (errorMsg != null) {
                if (listener != null) {
                    listener.onRmAdFailed(errorMsg);
                }
            } else {
                // T4 is recorded before the view is built, so it is logged even if view
                // construction fails.
                AdEventTracker.trackEvent(adUnit, id, TrackingEvent.T4, System.currentTimeMillis());
                switch (adUnit) {
                    case BANNER:
                        BannerAdController controller = new BannerAdController(activity, id, listener);
                        RMBannerView view = new RMBannerView(activity, controller);
                        view.onLoadComplete(autoShow);
                        banner = (T)view;
                        break;
                }
            }
        }
        return banner;
    }

    public <T> T getNativeAd(Activity activity, Rm.Native adType, String placementId, RmListener.Get listener) {
        // A null adType makes isAdLoaded return false, so the method returns null without calling
        // the listener.
        Object nativeAd = null;
        String id = normalizePlacementId(placementId);
        Rm.AdUnit adUnit = Rm.AdUnit.NATIVE;

        if (isAdLoaded(adUnit, id, adType)) {
            String errorMsg = validateArgs(activity, adUnit, id);

            if (errorMsg != null) {
                if (listener != null) {
                    listener.onRmAdFailed(errorMsg);
                }
            } else {
                AdEventTracker.trackEvent(adUnit, id, TrackingEvent.T4, System.currentTimeMillis());

                // One loader serves whichever view is built below.
                NativeAdLoader controller = new NativeAdLoader(activity, id, listener);

                switch (adType) {
                    case NATIVE_AD_STANDARD:
                        RMNativeViewStandard standardView = new RMNativeViewStandard(activity, controller);
                        nativeAd = standardView;
                        // The standard view itself is returned after attach, while the custom case
                        // returns whatever build produces.
                        standardView.attach();
                        break;
                    case NATIVE_AD_CUSTOM:
                        CustomNativeView customNativeView = new CustomNativeView(activity, controller);
                        nativeAd = customNativeView.build();
                        break;
                }
            }
        }
        return (T)nativeAd;
    }

    public void setUserAgeRangeMax(int ageRangeMax) {
        UserInformation.getInstance().setAgeRangeMax(ageRangeMax);
    }

    /**
     * Unlike showAd, there is no init or argument check, and the listener is not called when no
     * link is loaded; T4, T5 and T6 each take their own clock reading.
     */
    public void openLink(Activity activity, String placementId, RmListener.Open listener) {
        String id = normalizePlacementId(placementId);
        if (isAdLoaded(Rm.AdUnit.LINK, id, null)) {
            AdEventTracker.trackEvent(Rm.AdUnit.LINK, id, TrackingEvent.T4, System.currentTimeMillis());
            AdEventTracker.trackEvent(Rm.AdUnit.LINK, id, TrackingEvent.T5, System.currentTimeMillis());
            AdEventTracker.trackEvent(Rm.AdUnit.LINK, id, TrackingEvent.T6, System.currentTimeMillis());

            LinkAdController controller = new LinkAdController(activity, id, listener);
            controller.handleClick();
        }
    }

    public void showAd(Activity activity, Rm.AdUnit adUnit, String placementId, RmListener.Show listener) {
        String id = normalizePlacementId(placementId);
        if (isAdLoaded(adUnit, id, null)) {
            String errorMsg = validateArgs(activity, adUnit, id);

            if (errorMsg != null) {
                if (listener != null) {
                    listener.onRmAdFailed(errorMsg);
                }
            } else {
                // The listener is registered under the id before the activity starts, so
                // RmInterstitial can find it from the "placementId" extra it receives.
                ListenerRegistry.getInstance().register(id, listener);
                AdEventTracker.trackEvent(adUnit, id, TrackingEvent.T4, System.currentTimeMillis());
                AdEventTracker.trackEvent(adUnit, id, TrackingEvent.T5, System.currentTimeMillis());
                Intent intent = new Intent(activity, RmInterstitial.class);
                intent.putExtra("placementId", id);
                intent.putExtra("adUnit", adUnit);
                activity.startActivityForResult(intent, 0);
            }
        }
    }

    public void init(Context context, String appId) {
        // The appId is checked before the context; either failure only logs, leaving state as it
        // was, so an earlier successful init stays in effect.
        if (appId == null || StringUtils.isEmpty(appId)) {
            Logger.error("Ad SDK failed to init. Please insert a valid app Id (you can find it in your app page on adsdk.example).");
        } else if (context == null) {
            Logger.error("Ad SDK failed to init. Please insert a valid Context (check adsdk.example/sdk if you have any doubts).");
        } else {
            AdController.appContext = context;
            // Passes extraData as currently held by this instance.
            AdReportBuilder.init(appId, this.extraData);
            HttpClient.initUserAgent(context);
            this.state = InitState.READY;
            Logger.info("Initialized SDK with appId: " + appId);
        }
    }

    public void setUserEmail(String email) {
        UserInformation.getInstance().setEmail(email);
    }

    public void setUserBirthday(GregorianCalendar userBirthday) {
        UserInformation.getInstance().setBirthday(userBirthday);
    }

    public void setKeywords(List<String> keywords) {
        UserInformation.getInstance().setInterests(keywords);
    }

    public void cacheAd(Rm.AdUnit adUnit, String placementId, RmListener.Cache listener){
        // Uninitialized calls get onRmAdNotReceived; when the ad is already held, only a log entry
        // is written and the listener is not called.
        if(isNotInitialized()){
            Logger.error(initErrorMessage);
            if(listener != null) {
                listener.onRmAdNotReceived(initErrorMessage);
            }
        }  else {
            String id = normalizePlacementId(placementId);
            if(!this.isAlreadyCached(adUnit, id, null)) {
                // T0 is recorded on the calling thread before the worker starts; each request gets
                // its own new thread.
                AdEventTracker.trackEvent(adUnit,id,TrackingEvent.T0, System.currentTimeMillis());
                CacheTask task = new CacheTask(this, adUnit, id, listener);
                (new Thread(task)).start();
            }
        }
    }

    /**
     * Width and height may be null and are passed to the task unchanged.
     */
    public void cacheNativeAd(Rm.Native adType, String placementId, Integer placementWidth, Integer placementHeight, RmListener.Cache listener) {
        if (isNotInitialized()) {
            Logger.error(initErrorMessage);
            if (listener != null) {
                listener.onRmAdNotReceived(initErrorMessage);
            }
        } else {
            String id = normalizePlacementId(placementId);
            if(!this.isAlreadyCached(Rm.AdUnit.NATIVE, id, adType)) {
                AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, id, TrackingEvent.T0, System.currentTimeMillis());

                NativeCacheTask task = new NativeCacheTask(this, adType, id, placementWidth, placementHeight, listener);
                (new Thread(task)).start();
            }
        }
    }

    public void setUserGender(Rm.RMUserGender gender) {
       UserInformation.getInstance().setGender(gender);
    }

    /**
     * A null unit, or for NATIVE an adType that is null or matches neither native kind, yields
     * false.
     */
    public boolean isAdLoaded(Rm.AdUnit adUnit, String placementId, Rm.Native adType) {
        boolean isAdLoaded = false;
        if (adUnit == null) {
            return false;
        }

        // Each unit defers to a static loaded-query on Rm for the given placement id.
        switch (adUnit) {
            case LINK:
                isAdLoaded = Rm.isLinkLoaded(placementId);
                break;
            case BANNER:
                isAdLoaded = Rm.isBannerLoaded(placementId);
                break;
            case NATIVE:
                if (Rm.Native.NATIVE_AD_STANDARD.equals(adType)) {
                    isAdLoaded = Rm.isNativeStandardLoaded(placementId);
                } else if(Rm.Native.NATIVE_AD_CUSTOM.equals(adType)) {
                    isAdLoaded = Rm.isNativeCustomLoaded(placementId);
                }
                break;
            case INTERSTITIAL:
                isAdLoaded = Rm.isInterstitialLoaded(placementId);
                break;
            case REWARDED_VIDEO:
                isAdLoaded = Rm.isRewardedVideoLoaded(placementId);
                break;
        }

        return isAdLoaded;
    }

    public void setUserAgeRangeMin(int ageRangeMin) {
       UserInformation.getInstance().setAgeRangeMin(ageRangeMin);
    }

    public void setUserTag(String userTag) {
        UserInformation.getInstance().setPage(userTag);
    }

      public boolean isLinkReady(String placementId){
          return AdCache.getInstance().hasLink(placementId);
      }

    public boolean isLinkCached(String placementId) {
        return AdValidator.isLinkInStore(placementId);
    }

    public boolean isBannerReady(String placementId) {
        return AdCache.getInstance().hasBanner(placementId);
    }

    /**
     * The standard native kind is backed by the cache's fallback slot, while the custom kind uses
     * the plain native slot.
     */
    public boolean isNativeStandardReady(String placementId) {
        return AdCache.getInstance().hasNativeFallback(placementId);
    }

    public boolean isNativeCustomReady(String placementId) {
        return AdCache.getInstance().hasNative(placementId);
    }

    public boolean isInterstitialReady(String placementId) {
        return AdCache.getInstance().hasInterstitial(placementId);
    }

    public boolean isInterstitialFallbackReady(String placementId) {
        return AdCache.getInstance().hasInterstitialFallback(placementId);
    }

    public boolean isRewardedReady(String placementId) {
        return AdCache.getInstance().hasVideo(placementId);
    }

}
