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

/**
 * Fetches, parses and stores one rewarded video, then tells the listener the result. Each call
 * gives a non-null listener exactly one outcome.
 */
public class RewardedVideoCacher {

    private final String cacheStartedMessage = "Caching RewardedVideo ad...";
    private final String cacheFailedMessage = "Caching RewardedVideo failed for unkown reason";

    /**
     * Success depends only on whether the cache holds a video for adId after the validator call. A
     * fetch error can still end in success if a video is already cached.
     */
    private void reportCacheResult(final String adId, final String errorMessage, RmListener.Cache cache) {
        AdValidator.checkVideo(adId);

        if (AdCache.getInstance().hasVideo(adId)) {
            if (cache != null) {
                // Success is posted to the main looper, while the failure callback below runs on
                // the calling thread.
                new Handler(Looper.getMainLooper()).post(new RewardedCacheSuccessCallback(this, cache));
                AdEventTracker.trackEvent(Rm.AdUnit.REWARDED_VIDEO, adId, TrackingEvent.T3, System.currentTimeMillis());
            }

            Logger.info("RewardedVideo successfully cached");
        } else {
            if (cache != null)
                cache.onRmAdNotReceived(errorMessage);
            Logger.error(errorMessage);
        }
    }

    /**
     * AdException keeps its own text. Other exceptions get the generic message and an error
     * report. Neither propagates to the caller.
     */
    public void cacheRewardedVideo(final Context context, final String adId, final RmListener.Cache cache) {
        Logger.info(cacheStartedMessage);
        String error = null;
        try {
            String response = new RewardedRequester().fetchResponseBody(context, Rm.AdUnit.REWARDED_VIDEO, adId);
            new RewardedResponseHandler(context).handleResponse(response, adId, cache);
        } catch (AdException e) {
            error = e.toString();
        } catch (Exception e) {
            error = cacheFailedMessage;
            e.printStackTrace();

            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setCampaignId("cache").setPlacementId(adId).build().send();
        }

        reportCacheResult(adId, error, cache);
    }
}
