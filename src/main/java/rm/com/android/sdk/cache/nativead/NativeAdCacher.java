package rm.com.android.sdk.cache.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.cache.AdValidator;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;

/**
 * Fetches, parses and stores one native ad, then tells the listener the result. Each call gives a
 * non-null listener exactly one outcome.
 */
public class NativeAdCacher {

    private final String cacheStartedMessage = "Caching Native ad...";
    private final String cacheFailedMessage = "Caching Native failed for unknown reason";

    /**
     * Success depends only on what the cache holds for adId after the validator call, not on
     * whether the fetch threw. A type other than the two checked always takes the failure branch.
     */
    private void reportCacheResult(final Rm.Native type, final String adId, final String errorMessage, final RmListener.Cache cache){
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(type))
            AdValidator.checkNative(adId);
        if (Rm.Native.NATIVE_AD_STANDARD.equals(type))
            AdValidator.checkNativeFallback(adId);

        if ((Rm.Native.NATIVE_AD_CUSTOM.equals(type) && AdCache.getInstance().hasNative(adId))
                || Rm.Native.NATIVE_AD_STANDARD.equals(type) && AdCache.getInstance().hasNativeFallback(adId)) {
            if (cache != null) {
                // Success is posted to the main looper, while the failure callback below runs on
                // the calling thread.
                new Handler(Looper.getMainLooper()).post(new NativeCacheSuccessCallback(this, cache));

                AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, adId, TrackingEvent.T3, System.currentTimeMillis());
            }

            Logger.info("Native successfully cached");

        } else {
            // errorMessage can be null here if the fetch threw nothing but the cache still lacks
            // the ad.
            if (cache != null)
                cache.onRmAdNotReceived(errorMessage);
            Logger.error(errorMessage);
        }
    }

    /**
     * AdException keeps its own text. Any other exception gets the generic message and an error
     * report. Neither propagates to the caller.
     */
    public void cacheNativeAd(final Context context, final Rm.Native type, final String adId, final Integer w, final Integer h, final RmListener.Cache cache) {
        Logger.info(cacheStartedMessage);
        String error = null;
        try {
            String response = new NativeRequester().fetchResponseBody(context, type, Rm.AdUnit.NATIVE, adId, w, h);
            new NativeResponseHandler(context).handleResponse(response, adId, cache);
        } catch (AdException e) {
            error = e.toString();
        } catch (Exception e) {
            error = cacheFailedMessage;
            e.printStackTrace();

            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.NATIVE).setCampaignId("cache").setPlacementId(adId).build().send();
        }

        reportCacheResult(type, adId, error, cache);
    }
}
