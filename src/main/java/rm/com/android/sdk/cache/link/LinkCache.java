/*
 * Runs one link-ad caching attempt on the calling thread. LinkRequester fetches the response,
 * LinkResponseParser stores a LinkAd in AdCache, and finishCache decides the outcome only by
 * whether AdCache now holds a link for the placement. An AdException's text becomes the failure
 * message, while other exceptions go through ErrorReport and are replaced by a fixed message.
 * Success reaches the listener on the main thread through LinkCacheCallback; failure reaches it
 * directly on the calling thread.
 */
package rm.com.android.sdk.cache.link;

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

public class LinkCache {

    private final String cachingMessage;
    private final String failureMessage;

    public LinkCache() {
        cachingMessage = "Caching Link ad...";
        failureMessage = "Caching Link failed for unkown reason";
    }

    /**
     * AdValidator is told the attempt ended before the outcome is checked. Only the link slot is
     * consulted, so a link already in AdCache for the placement makes this call report success
     * even when errorMessage is set.
     */
    private void finishCache(String placementId, String errorMessage, final RmListener.Cache externalListener) {
        AdValidator.onLinkCacheFinished(placementId);
        if (AdCache.getInstance().hasLink(placementId)) {
            if (externalListener != null) {
                // The listener is notified on the main thread
                new Handler(Looper.getMainLooper()).post(new LinkCacheCallback(this, externalListener));
                // T3 is recorded only when a listener exists.
                AdEventTracker.trackEvent(Rm.AdUnit.LINK, placementId, TrackingEvent.T3, System.currentTimeMillis());
            }
            Logger.info("Link successfully cached");
        } else {
            if (externalListener != null) {
                externalListener.onRmAdNotReceived(errorMessage);
            }
            Logger.error(errorMessage);
        }
    }

    public void cache(Context context, String placementId, final RmListener.Cache externalListener) {
        Logger.info(cachingMessage);

        String errorMessage = null;
        try {
            String fetchResponse = new LinkRequester().fetchBody(context, Rm.AdUnit.LINK, placementId);
            new LinkResponseParser(context).handleResponse(fetchResponse, placementId, externalListener);
        } catch (AdException e) {
            // Throwable.toString puts the exception class name before the message.
            errorMessage = e.toString();
        } catch (Exception e) {
            errorMessage = failureMessage;
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.LINK).setCampaignId("cache").setPlacementId(placementId).build().send();
        }

        finishCache(placementId, errorMessage, externalListener);
    }
}
