/*
 * Static front door to the ad SDK that forwards every call to the shared AdController singleton,
 * so callers never hold a controller. The short overloads fill a missing placement id or listener
 * with null and funnel into one full-argument method per ad kind, and only that method reaches the
 * controller. Ads are handled in two steps, a cache call and then a get, show or open call, with
 * the is...Loaded checks between them; the user setters pass targeting values straight through.
 * Nothing in this class makes callers run init before the other calls.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.GregorianCalendar;
import java.util.List;

import rm.com.android.sdk.core.AdController;

public class Rm {

    /**
     * Null placement id and null listener are forwarded, so the controller receives nulls rather
     * than defaults chosen here.
     */
    public static void cacheBanner() {
        cacheBanner(null, null);
    }

    public static void cacheBanner(String placementId) {
        cacheBanner(placementId, null);
    }

    /**
     * Every cacheBanner overload ends here; the other cache methods, except the native ones,
     * follow the same shape with their own AdUnit constant.
     */
    public static void cacheBanner(String placementId, RmListener.Cache listener) {
        AdController.getInstance().cacheAd(Rm.AdUnit.BANNER, placementId, listener);
    }

    public static void cacheBanner(RmListener.Cache listener) {
        cacheBanner(null, listener);
    }

    public static void cacheInterstitial() {
        cacheInterstitial(null, null);
    }

    public static void cacheInterstitial(String placementId) {
        cacheInterstitial(placementId, null);
    }

    public static void cacheInterstitial(String placementId, RmListener.Cache listener) {
        AdController.getInstance().cacheAd(Rm.AdUnit.INTERSTITIAL, placementId, listener);
    }

    public static void cacheInterstitial(RmListener.Cache listener) {
        cacheInterstitial(null, listener);
    }

    public static void cacheLink() {
        cacheLink(null, null);
    }

    public static void cacheLink(String placementId) {
        cacheLink(placementId, null);
    }

    public static void cacheLink(String placementId, RmListener.Cache listener) {
        AdController.getInstance().cacheAd(Rm.AdUnit.LINK, placementId, listener);
    }

    public static void cacheLink(RmListener.Cache listener) {
        cacheLink(null, listener);
    }

    public static void cacheNativeCustom() {
        cacheNativeCustom(null, null);
    }

    public static void cacheNativeCustom(String placementId) {
        cacheNativeCustom(placementId, null);
    }

    public static void cacheNativeCustom(String placementId, RmListener.Cache listener) {
        // Custom native passes null width and height because only the standard native form carries
        // a size.
        AdController.getInstance().cacheNativeAd(Rm.Native.NATIVE_AD_CUSTOM, placementId, null, null, listener);
    }

    public static void cacheNativeCustom(RmListener.Cache listener) {
        cacheNativeCustom(null, listener);
    }

    /**
     * Width and height are boxed Integers, so callers may pass null, and the overloads without an
     * id forward a null placement id.
     */
    public static void cacheNativeStandard(Integer width, Integer height) {
        cacheNativeStandard(null, width, height, null);
    }

    public static void cacheNativeStandard(Integer width, Integer height, RmListener.Cache listener) {
        cacheNativeStandard(null, width, height, listener);
    }

    public static void cacheNativeStandard(String placementId, Integer width, Integer height) {
        cacheNativeStandard(placementId, width, height, null);
    }

    /**
     * Every cacheNativeStandard overload ends here; it calls cacheNativeAd with the
     * NATIVE_AD_STANDARD constant rather than cacheAd with an AdUnit.
     */
    public static void cacheNativeStandard(String placementId, Integer width, Integer height, RmListener.Cache listener) {
        AdController.getInstance().cacheNativeAd(Rm.Native.NATIVE_AD_STANDARD, placementId, width, height, listener);
    }

    public static void cacheRewardedVideo() {
        cacheRewardedVideo(null, null);
    }

    public static void cacheRewardedVideo(String placementId) {
        cacheRewardedVideo(placementId, null);
    }

    public static void cacheRewardedVideo(String placementId, RmListener.Cache listener) {
        AdController.getInstance().cacheAd(Rm.AdUnit.REWARDED_VIDEO, placementId, listener);
    }

    public static void cacheRewardedVideo(RmListener.Cache listener) {
        cacheRewardedVideo(null, listener);
    }

    /**
     * The type T is inferred from the caller's assignment, and nothing here checks it, so
     * assigning to the wrong type fails only at runtime with a ClassCastException.
     */
    public static <T> T getBanner(Activity activity) {
        return getBanner(activity, null, null);
    }

    public static <T> T getBanner(Activity activity, String placementId) {
        return getBanner(activity, placementId, null);
    }

    /**
     * Plain getBanner goes through the generic getAd, while the getBannerNoRefresh forms call
     * getBannerAd with an explicit refresh flag.
     */
    public static <T> T getBanner(Activity activity, String placementId, RmListener.Get listener) {
        return AdController.getInstance().getAd(activity ,Rm.AdUnit.BANNER, placementId, listener);
    }

    public static <T> T getBanner(Activity activity, RmListener.Get listener) {
        return getBanner(activity, null, listener);
    }

    /**
     * Overloads that take a listener pass false as the flag; the boolean overloads forward the
     * caller's flag but always pass a null listener.
     */
    public static <T> T getBannerNoRefresh(Activity activity, String placementId, RmListener.Get listener) {
        return AdController.getInstance().getBannerAd(activity, Rm.AdUnit.BANNER, placementId, false, listener);
    }

    public static <T> T getBannerNoRefresh(Activity activity, RmListener.Get listener) {
        return getBannerNoRefresh(activity, null, listener);
    }

    /**
     * Forwards a null placement id to the three-argument form below.
     */
    public static <T> T getBannerNoRefresh(Activity activity, boolean noRefresh) {
        return getBannerNoRefresh(activity, noRefresh, null);
    }

    public static <T> T getBannerNoRefresh(Activity activity, boolean noRefresh, String placementId) {
        return AdController.getInstance().getBannerAd(activity, Rm.AdUnit.BANNER, placementId, noRefresh, null);
    }

    public static <T> T getNativeCustom(Activity activity) {
        return getNativeCustom(activity, null, null);
    }

    public static <T> T getNativeCustom(Activity activity, String placementId) {
        return getNativeCustom(activity, placementId, null);
    }

    public static <T> T getNativeCustom(Activity activity, String placementId, RmListener.Get listener) {
        return AdController.getInstance().getNativeAd(activity, Rm.Native.NATIVE_AD_CUSTOM, placementId, listener);
    }

    public static <T> T getNativeCustom(Activity activity, RmListener.Get listener) {
        return getNativeCustom(activity, null, listener);
    }

    public static <T> T getNativeStandard(Activity activity) {
        return getNativeStandard(activity, null, null);
    }

    public static <T> T getNativeStandard(Activity activity, String placementId) {
        return getNativeStandard(activity, placementId, null);
    }

    public static <T> T getNativeStandard(Activity activity, String placementId, RmListener.Get listener) {
        return AdController.getInstance().getNativeAd(activity, Rm.Native.NATIVE_AD_STANDARD, placementId, listener);
    }

    public static <T> T getNativeStandard(Activity activity, RmListener.Get listener) {
        return getNativeStandard(activity, null, listener);
    }

    /**
     * Context and app id go to the controller unchanged.
     */
    public static void init(Context context, String appId) {
        AdController.getInstance().init(context, appId);
    }

    public static boolean isBannerLoaded(String placementId) {
        return AdController.getInstance().isBannerReady(placementId);
    }

    /**
     * Loaded if either the primary or the fallback interstitial is ready; because ||
     * short-circuits, the fallback is only queried when the primary is not ready.
     */
    public static boolean isInterstitialLoaded(String placementId) {
        return AdController.getInstance().isInterstitialReady(placementId) || AdController.getInstance().isInterstitialFallbackReady(placementId);
    }

    public static boolean isLinkLoaded(String placementId) {
        return AdController.getInstance().isLinkReady(placementId);
    }

    public static boolean isNativeCustomLoaded(String placementId) {
        return AdController.getInstance().isNativeCustomReady(placementId);
    }

    public static boolean isNativeStandardLoaded(String placementId) {
        return AdController.getInstance().isNativeStandardReady(placementId);
    }

    public static boolean isRewardedVideoLoaded(String placementId) {
        return AdController.getInstance().isRewardedReady(placementId);
    }

    /**
     * Open links only take an Open listener, which reports clicks and failures but not display or
     * dismissal.
     */
    public static void openLink(Activity activity) {
        openLink(activity, null, null);
    }

    public static void openLink(Activity activity, String placementId) {
        openLink(activity, placementId, null);
    }

    /**
     * Unlike the cache and show methods, this passes no AdUnit; the controller's openLink call
     * identifies the link flow by itself.
     */
    public static void openLink(Activity activity, String placementId, RmListener.Open listener) {
        AdController.getInstance().openLink(activity, placementId, listener);
    }

    /**
     * No range check happens here, so a max below the min reaches the controller as given.
     */
    public static void setUserAgeRangeMax(int max) {
        AdController.getInstance().setUserAgeRangeMax(max);
    }

    public static void setUserAgeRangeMin(int min) {
        AdController.getInstance().setUserAgeRangeMin(min);
    }

    public static void setUserBirthday(GregorianCalendar birthday) {
        AdController.getInstance().setUserBirthday(birthday);
    }

    public static void setUserEmail(String email) {
        AdController.getInstance().setUserEmail(email);
    }

    public static void setUserGender(Rm.RMUserGender gender) {
        AdController.getInstance().setUserGender(gender);
    }

    /**
     * Interests are stored as the controller's keywords.
     */
    public static void setUserInterests(List<String> keywords) {
        AdController.getInstance().setKeywords(keywords);
    }

    /**
     * The page value is stored as the controller's user tag.
     */
    public static void setUserPage(String userTag) {
        AdController.getInstance().setUserTag(userTag);
    }

    public static void showInterstitial(Activity activity) {
        showInterstitial(activity, null, null);
    }

    public static void showInterstitial(Activity activity, String placementId) {
        showInterstitial(activity, placementId, null);
    }

    /**
     * Interstitial and rewarded video share showAd and differ only in the AdUnit constant passed.
     */
    public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
        AdController.getInstance().showAd(activity ,Rm.AdUnit.INTERSTITIAL, placementId, listener);
    }

    public static void showRewardedVideo(Activity activity) {
        showRewardedVideo(activity, null, null);
    }

    public static void showRewardedVideo(Activity activity, String placementId) {
        showRewardedVideo(activity, placementId, null);
    }

    /**
     * The listener is typed as Show, so a ShowRewardedVideo may be passed here, since it extends
     * Show.
     */
    public static void showRewardedVideo(Activity activity, String placementId, RmListener.Show listener) {
        AdController.getInstance().showAd(activity ,Rm.AdUnit.REWARDED_VIDEO, placementId, listener);
    }

    /**
     * Each constant carries the string form that toCamelCase hands out; the native methods in this
     * class use Rm.Native instead of NATIVE.
     */
    public enum AdUnit {

        INTERSTITIAL("interstitial"),
        BANNER("banner"),
        REWARDED_VIDEO("rewardedVideo"),
        LINK("link"),
        NATIVE("native")
        ;

        //-- variables ------------------------------------------------------------------------------

        private final String camelName;

        //-- constructor ----------------------------------------------------------------------------

        private AdUnit(String camelName) {
            this.camelName = camelName;
        }

        //-- public methods -------------------------------------------------------------------------

        public String toCamelCase() {
            // Returns the stored string, not name(); for example, REWARDED_VIDEO gives
            // "rewardedVideo".
            return this.camelName;
        }
    }

    /**
     * Native ad formats, keyed by content type: standard maps to "html" and custom to "json".
     */
    public enum Native {

        NATIVE_AD_STANDARD("html"),
        NATIVE_AD_CUSTOM("json")
        ;

        //-- variables ------------------------------------------------------------------------------

        private final String camelName;

        //-- constructor ----------------------------------------------------------------------------

        Native(String camelName) {
            this.camelName = camelName;
        }

        //-- public methods -------------------------------------------------------------------------

        public String toCamelCase() {
            return this.camelName;
        }
    }

    /**
     * Gender passed to setUserGender; each constant stores its lowercase string.
     */
    public enum RMUserGender {

        FEMALE("female"),
        MALE("male");

        //-- variables ------------------------------------------------------------------------------

        private final String value;

        //-- constructor ----------------------------------------------------------------------------

        private RMUserGender(String value) {
            this.value = value;
        }
    }


}
