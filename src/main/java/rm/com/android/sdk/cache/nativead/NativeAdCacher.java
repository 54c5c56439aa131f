/*
 * Fetches a native ad for a placement, parses and caches it, then tells the listener whether the
 * cache now holds it. cacheNativeAd runs the requester and then the response handler in order,
 * turning any exception into an error message, and always ends in reportCacheResult. That method
 * runs the validator for the type and decides success from AdCache alone. The success callback is
 * posted to the main looper, while the failure callback runs on the calling thread.
 */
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

public class NativeAdCacher {

    private final String cacheStartedMessage = "Caching Native ad...";
    /**
     * Used when an exception other than AdException escapes the fetch or the parse.
     */
    private final String cacheFailedMessage = "Caching Native failed for unknown reason";

    /**
     * Success depends only on what the cache holds for placementId after the validator call, not
     * on whether the fetch threw. A type other than the two checked always takes the failure
     * branch.
     */
    private void reportCacheResult(final Rm.Native type, final String placementId, final String errorMessage, final RmListener.Cache listener){
        // The check for each type runs before the matching lookup below, so the lookup sees
        // whatever state the check leaves in the cache.
        if (Rm.Native.NATIVE_AD_CUSTOM.equals(type))
            AdValidator.checkNative(placementId);
        if (Rm.Native.NATIVE_AD_STANDARD.equals(type))
            AdValidator.checkNativeFallback(placementId);

        if ((Rm.Native.NATIVE_AD_CUSTOM.equals(type) && AdCache.getInstance().hasNative(placementId))
                || Rm.Native.NATIVE_AD_STANDARD.equals(type) && AdCache.getInstance().hasNativeFallback(placementId)) {
            if (listener != null) {
                // Success is posted to the main looper, and T3 is recorded only when a listener is
                // present.
                new Handler(Looper.getMainLooper()).post(new NativeCacheSuccessCallback(this, listener));

                AdEventTracker.trackEvent(Rm.AdUnit.NATIVE, placementId, TrackingEvent.T3, System.currentTimeMillis());
            }

            Logger.info("Native successfully cached");

        } else {
            // Called directly on the current thread, not posted. errorMessage is null when nothing
            // threw but the cache still lacks the ad.
            if (listener != null)
                listener.onRmAdNotReceived(errorMessage);
            Logger.error(errorMessage);
        }
    }

    public void cacheNativeAd(final Context context, final Rm.Native type, final String placementId, final Integer width, final Integer height, final RmListener.Cache listener) {
        Logger.info(cacheStartedMessage);
        // Stays null when both the fetch and the parse complete without throwing.
        String error = null;
        try {
            String response = new NativeRequester().fetchResponseBody(context, type, Rm.AdUnit.NATIVE, placementId, width, height);
            new NativeResponseHandler(context).handleResponse(response, placementId, listener);
        } catch (AdException e) {
            // AdException text, such as the requester's empty-body or empty-response message,
            // becomes the error handed to the listener.
            error = e.toString();
        } catch (Exception e) {
            error = cacheFailedMessage;
            e.printStackTrace();

            // Any other exception is also sent as an error report with campaign id "cache" before
            // control falls through to the result check.
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.NATIVE).setCampaignId("cache").setPlacementId(placementId).build().send();
        }

        // Reached on every path, so a non-null listener gets exactly one callback, either success
        // or not received.
        reportCacheResult(type, placementId, error, listener);
    }
}
