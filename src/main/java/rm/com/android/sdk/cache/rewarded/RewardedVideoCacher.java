/*
 * Fetches a rewarded video for a placement, parses and caches it, and reports to the listener
 * whether AdCache now holds a video. cacheRewardedVideo calls the requester and then the response
 * handler, collects any exception as an error message, and always finishes with reportCacheResult.
 * Success is posted to the main looper, and failure is delivered on the calling thread.
 */
package rm.com.android.sdk.cache.rewarded;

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

public class RewardedVideoCacher {

    private final String cacheStartedMessage = "Caching RewardedVideo ad...";
    private final String cacheFailedMessage = "Caching RewardedVideo failed for unkown reason";

    /**
     * Success depends only on whether the cache holds a video for placementId after the validator
     * call. A fetch error can still end in success if a video is already cached.
     */
    private void reportCacheResult(final String placementId, final String errorMessage, RmListener.Cache listener) {
        // Runs before hasVideo, so the lookup sees whatever state the check leaves in the cache.
        AdValidator.checkVideo(placementId);

        if (AdCache.getInstance().hasVideo(placementId)) {
            if (listener != null) {
                // T3 is recorded only when a listener exists, alongside the posted success
                // callback.
                new Handler(Looper.getMainLooper()).post(new RewardedCacheSuccessCallback(this, listener));
                AdEventTracker.trackEvent(Rm.AdUnit.REWARDED_VIDEO, placementId, TrackingEvent.T3, System.currentTimeMillis());
            }

            Logger.info("RewardedVideo successfully cached");
        } else {
            // errorMessage may be null when nothing threw but no video was cached, for example
            // after the handler swallows a JSONException.
            if (listener != null)
                listener.onRmAdNotReceived(errorMessage);
            Logger.error(errorMessage);
        }
    }

    public void cacheRewardedVideo(final Context context, final String placementId, final RmListener.Cache listener) {
        Logger.info(cacheStartedMessage);
        // Stays null unless one of the catches below sets it.
        String error = null;
        try {
            String response = new RewardedRequester().fetchResponseBody(context, Rm.AdUnit.REWARDED_VIDEO, placementId);
            new RewardedResponseHandler(context).handleResponse(response, placementId, listener);
        } catch (AdException e) {
            error = e.toString();
        } catch (Exception e) {
            error = cacheFailedMessage;
            e.printStackTrace();

            // Failures other than AdException are also sent as an error report under campaign id
            // "cache".
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setCampaignId("cache").setPlacementId(placementId).build().send();
        }

        // Reached on every path, giving a non-null listener exactly one callback.
        reportCacheResult(placementId, error, listener);
    }
}
