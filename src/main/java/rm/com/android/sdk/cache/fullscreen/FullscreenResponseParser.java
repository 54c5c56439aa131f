/*
 * Turns a fetch response into a cached interstitial. handleResponse parses the JSON, and
 * dispatchAd picks the video path or the image/html path from the ad object. Each path updates
 * Settings, asks ImageDownloader for its assets, stores the model in AdCache and reports
 * AD_RECEIVED through DeviceReporter. Video models go to the fallback slot and image/html models
 * to the regular slot; FullscreenCache checks both. Malformed JSON becomes an AdException, but a
 * JSONException raised during dispatch is only printed, which leaves nothing cached.
 */
package rm.com.android.sdk.cache.fullscreen;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ad.model.VideoModel;

public class FullscreenResponseParser {

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Fullscreen fetch response cannot be null";
    private final String noImageMessage = "No image or html was received";
    private final String noMediaMessage = "No video or image was received";
    /**
     * Used for image downloads and device reports.
     */
    private Context context;

    public FullscreenResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Sends AD_RECEIVED for the interstitial unit with the model's fetch id; both parse paths call
     * it only after storing the model.
     */
    private void reportReceived(String placementId, String fetchId) {
        new DeviceReporter().reportEvent(context, Rm.AdUnit.INTERSTITIAL, placementId, fetchId, AdEvent.AD_RECEIVED);
    }

    // An ad with a "video" entry is a video ad, anything else an image or html ad
    private void dispatchAd(JSONObject response, String placementId) throws AdException, JSONException {
        // Only the presence of the key matters, so an ad whose "video" value is an empty string
        // still takes the video path. Each parse method then reads the ad object again from the
        // full response.
        JSONObject ad = JsonUtils.getJson(response, "ad");
        if (ad.has("video"))
            parseVideoAd(response, placementId);
        else
            parseImageAd(response, placementId);
    }

    /**
     * Settings are updated before the ad is read. Assets are requested before the model is stored, and the
     * receipt is reported only after the model is stored.
     */
    private VideoModel parseVideoAd(JSONObject response, String placementId) throws AdException {
        Settings.update(JsonUtils.getJson(response, "settings"));
        JSONObject ad = JsonUtils.getJson(response, "ad");
        String imageLandscape = JsonUtils.getString(ad, "imageLandscape");
        String imagePortrait = JsonUtils.getString(ad, "imagePortrait");
        String video = JsonUtils.getString(ad, "video");
        String replayButton = JsonUtils.getString(ad, "replayButton");
        String soundOn = JsonUtils.getString(ad, "soundOn");
        String soundOff = JsonUtils.getString(ad, "soundOff");
        String closeButton = JsonUtils.getString(ad, "closeButton");
        // The model is built from the raw ad JSON; the extracted strings serve only to request
        // downloads.
        VideoModel model = new VideoModel(ad, placementId);

        // Each asset is requested only when its URL is non-empty. Images go through cacheImage,
        // while the video goes through cacheIfMissing.
        if (!TextUtils.isEmpty(imageLandscape))
            new ImageDownloader(context).cacheImage(imageLandscape);
        if (!TextUtils.isEmpty(imagePortrait))
            new ImageDownloader(context).cacheImage(imagePortrait);
        if (!TextUtils.isEmpty(replayButton))
            new ImageDownloader(context).cacheImage(replayButton);
        if (!TextUtils.isEmpty(soundOff))
            new ImageDownloader(context).cacheImage(soundOff);
        if (!TextUtils.isEmpty(soundOn))
            new ImageDownloader(context).cacheImage(soundOn);
        if (!TextUtils.isEmpty(closeButton))
            new ImageDownloader(context).cacheImage(closeButton);
        if (!TextUtils.isEmpty(video))
            new ImageDownloader(context).cacheIfMissing(video);

        // The fallback slot is used here rather than the regular interstitial slot.
        AdCache.getInstance().putInterstitialFallback(placementId, model);
        reportReceived(placementId, model.getFetchId());
        return model;
    }

    /**
     * Unlike the video path, Settings is updated only after both objects are read. Which assets
     * are requested depends on the model: an html ad fetches only its close button, an image ad
     * fetches the landscape, portrait and close images, and an ad with neither html nor a
     * landscape image fetches nothing.
     */
    private InterstitialModel parseImageAd(JSONObject response, String placementId) throws AdException {
        JSONObject settings = JsonUtils.getJson(response, "settings");
        JSONObject adJson = JsonUtils.getJson(response, "ad");
        Settings.update(settings);

        InterstitialModel model = new InterstitialModel(adJson, placementId);

        if (!StringUtils.isEmpty(model.getHtml())) {
            if (!TextUtils.isEmpty(model.getCloseButton())) {
                new ImageDownloader(context).cacheImage(model.getCloseButton());
            }
        } else if (!StringUtils.isEmpty(model.getImageLandscape())) {
            if (!TextUtils.isEmpty(model.getImageLandscape())) {
                new ImageDownloader(context).cacheImage(model.getImageLandscape());
            }
            if (!TextUtils.isEmpty(model.getImagePortrait())) {
                new ImageDownloader(context).cacheImage(model.getImagePortrait());
            }
            if (!TextUtils.isEmpty(model.getCloseButton())) {
                new ImageDownloader(context).cacheImage(model.getCloseButton());
            }
        }
        // The model is stored even when no asset was requested, so FullscreenCache still reports
        // success for it.
        AdCache.getInstance().putInterstitial(placementId, model);
        reportReceived(placementId, model.getFetchId());
        return model;
    }

    public void handleResponse(String responseBody, String placementId, RmListener.Cache externalListener) throws AdException {
        JSONObject response;
        try {
            response = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.INTERSTITIAL).setCampaignId("createAndStoreModel2").setPlacementId(placementId).build().send();
            // Wrapping the error in AdException lets FullscreenCache use this message as the
            // failure text without sending a second error report.
            throw new AdException(parseErrorMessage);
        }
        try {
            dispatchAd(response, placementId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
