/*
 * Runs one fullscreen caching attempt on the calling thread. cache fetches a response with
 * FullscreenRequester and hands it to FullscreenResponseParser, which stores a model in AdCache.
 * finishCache then judges the outcome by what AdCache holds, not by whether an exception occurred.
 * An AdException's text becomes the failure message, while any other exception is sent through
 * ErrorReport and replaced by a fixed message. Success reaches the listener on the main thread
 * through CacheCallback; failure reaches it directly on the calling thread.
 */
package rm.com.android.sdk.cache.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.cache.AdValidator;

public class FullscreenCache {

    private final String cachingMessage;
    private final String failureMessage;

    public FullscreenCache() {
        cachingMessage = "Caching Fullscreen ad...";
        failureMessage = "Caching Fullscreen failed for unkown reason";
    }

    /**
     * AdValidator is notified before the check, whether or not caching worked. Either the regular
     * or the fallback slot counts as success, so a video ad, which is stored only as fallback,
     * still reports received.
     */
    private void finishCache(String placementId, String errorMessage, final RmListener.Cache externalListener) {
        AdValidator.onInterstitialCacheFinished(placementId);
        if (AdCache.getInstance().hasInterstitial(placementId) || AdCache.getInstance().hasInterstitialFallback(placementId)) {
            if (externalListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new CacheCallback(this, externalListener));
                // T3 is recorded only when a listener exists.
                AdEventTracker.trackEvent(Rm.AdUnit.INTERSTITIAL, placementId, TrackingEvent.T3, System.currentTimeMillis());
            }
            Logger.info("Fullscreen successfully cached");
        } else {
            if (externalListener != null) {
                // errorMessage can be null here when no exception escaped but nothing was cached,
                // for example after the parser swallowed a JSONException.
                externalListener.onRmAdNotReceived(errorMessage);
            }
            Logger.error(errorMessage);
        }
    }

    public void cache(Context context, String placementId, final RmListener.Cache externalListener) {
        Logger.info(cachingMessage);

        String errorMessage = null;
        try {
            String fetchResponse = new FullscreenRequester().fetchBody(context, Rm.AdUnit.INTERSTITIAL, placementId);
            new FullscreenResponseParser(context).handleResponse(fetchResponse, placementId, externalListener);
        } catch (AdException e) {
            // Throwable.toString puts the exception class name before the message.
            errorMessage = e.toString();
        } catch (Exception e) {
            errorMessage = failureMessage;
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.INTERSTITIAL).setCampaignId("cache").setPlacementId(placementId).build().send();
        }

        finishCache(placementId, errorMessage, externalListener);
    }
}
