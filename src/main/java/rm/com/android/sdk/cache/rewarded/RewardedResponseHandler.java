/*
 * Parses a rewarded video fetch response, caches its assets, and stores the model in AdCache under
 * the placement. handleResponse parses the text. parseRewardedAd then applies settings, starts a
 * download for each non-empty asset URL, stores the video model and reports AD_RECEIVED. A body
 * that is not JSON becomes an AdException. A JSONException raised while building the model is only
 * printed, so the cacher then decides success from whether a video is cached.
 */
package rm.com.android.sdk.cache.rewarded;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.ad.model.RewardedVideoModel;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;

public class RewardedResponseHandler {

    private Context context;

    public RewardedResponseHandler(Context context) {
        this.context = context;
    }

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Fullscreen fetch response cannot be null";
    private final String noMediaMessage = "No image or html was received";
    private final String noVideoMessage = "No video or image was received";

    private RewardedVideoModel parseRewardedAd(final JSONObject response, final String placementId) throws AdException, JSONException {
        // Settings are applied first, so they take effect even if reading the ad object below
        // throws.
        JSONObject settings = JsonUtils.getJson(response, "settings");

        Settings.update(settings);

        JSONObject rewardedJson = JsonUtils.getJson(response, "ad");
        String imageLandscape = JsonUtils.getString(rewardedJson, "imageLandscape");
        String imagePortrait = JsonUtils.getString(rewardedJson, "imagePortrait");
        String videoUrl = JsonUtils.getString(rewardedJson, "video");
        String replayButton = JsonUtils.getString(rewardedJson, "replayButton");
        String soundOn = JsonUtils.getString(rewardedJson, "soundOn");
        String soundOff = JsonUtils.getString(rewardedJson, "soundOff");
        String closeButton = JsonUtils.getString(rewardedJson, "closeButton");

        final RewardedVideoModel model = new RewardedVideoModel(rewardedJson, placementId);

        // Each asset is fetched only when its URL is present, so an empty value skips that
        // download without failing the ad.
        if (!StringUtils.isEmpty(imageLandscape)) {
            new ImageDownloader(context).cacheImage(imageLandscape);
        }
        if (!StringUtils.isEmpty(imagePortrait)) {
            new ImageDownloader(context).cacheImage(imagePortrait);
        }
        if (!StringUtils.isEmpty(replayButton)) {
            new ImageDownloader(context).cacheImage(replayButton);
        }
        if (!StringUtils.isEmpty(soundOff)) {
            new ImageDownloader(context).cacheImage(soundOff);
        }
        if (!StringUtils.isEmpty(soundOn)) {
            new ImageDownloader(context).cacheImage(soundOn);
        }
        if (!StringUtils.isEmpty(closeButton)) {
            new ImageDownloader(context).cacheImage(closeButton);
        }

        if (!StringUtils.isEmpty(videoUrl)) {
            // The video goes through cacheIfMissing, while the six image assets above use
            // cacheImage.
            new ImageDownloader(context).cacheIfMissing(videoUrl);
        }

        Log.e("videovideo", model.getVideo());
        
        // Stored after all downloads and before AD_RECEIVED is reported, so the cacher's later
        // hasVideo check sees it.
        AdCache.getInstance().putVideo(placementId, model);
        notifyAdReceived(placementId, model.getFetchId());
        
        return model;
    }

    /**
     * Sends the event on a background thread through DeviceReporter, tagged with the model's fetch
     * id.
     */
    private void notifyAdReceived(final String placementId, final String fetchId) {
        new DeviceReporter().reportEvent(context, Rm.AdUnit.REWARDED_VIDEO, placementId, fetchId, AdEvent.AD_RECEIVED);
    }

    public void handleResponse(final String response, final String placementId, final RmListener.Cache listener) throws AdException {
        final JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.REWARDED_VIDEO).setCampaignId("createAndStoreModel5").setPlacementId(placementId).build().send();
            // Campaign id createAndStoreModel5 marks this parse step in the error report, and the
            // AdException carries parseErrorMessage to the listener.
            throw new AdException(parseErrorMessage);
        } 

        try {
            // The returned model is unused here. A JSONException from parsing is swallowed,
            // leaving the outcome to the cacher's cache check.
            parseRewardedAd(responseJson, placementId);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }

}
