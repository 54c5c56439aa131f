/*
 * Parses a video ad's assets from the ad JSON and rejects the ad when the video or either image is
 * blank. The constructor first reads every field and wraps an optional "vast" object in a
 * VastModel. It then checks the three required assets. On failure it sends an error report and
 * throws AdException, so no half-filled model reaches a caller.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;

/**
 * A video ad needs a video plus both a portrait and a landscape image. All other assets are
 * optional and may be null.
 */
public class VideoModel extends AdModel {

    /**
     * The placement the ad was requested for, kept for getPlacementTag and for the error report.
     */
    protected final String placementTag;
    protected final String clickHandler;
    protected final String closeButton;
    protected final String video;
    protected final String sliderColor;
    protected final String sliderBackground;
    protected final String replayButton;
    protected final String soundOn;
    protected final String soundOff;
    protected final String imagePortrait;
    protected final String imageLandscape;

    /**
     * Read straight from the JSON with no range check, and handed out unchanged by
     * getVideoSkipTime.
     */
    private int videoSkipTime;

    private VastModel vast;

    public VideoModel(JSONObject json, String placementTag) throws AdException {
        super(json, placementTag);

        // Read before the checks below. A missing key yields whatever JsonUtils.getInt returns for
        // absence.
        videoSkipTime = JsonUtils.getInt(json, "videoSkipTime");
        this.placementTag = placementTag;
        // Every asset is read before the check, so all fields are assigned by the time the check
        // reads video and the two images.
        imagePortrait = JsonUtils.getString(json, "imagePortrait");
        imageLandscape = JsonUtils.getString(json, "imageLandscape");
        video = JsonUtils.getString(json, "video");
        sliderBackground = JsonUtils.getString(json, "sliderBackground");
        sliderColor = JsonUtils.getString(json, "sliderColor");
        closeButton = JsonUtils.getString(json, "closeButton");
        replayButton = JsonUtils.getString(json, "replayButton");
        soundOn = JsonUtils.getString(json, "soundOn");
        soundOff = JsonUtils.getString(json, "soundOff");
        clickHandler = JsonUtils.getString(json, "clickHandler");
        JSONObject jsonVast = JsonUtils.getJson(json, "vast");
        // vast stays null when the response has no "vast" object.
        if (jsonVast != null) { vast = new VastModel(jsonVast); }

        // All three must be non-blank, so a single missing orientation rejects the ad.
        if (StringUtils.isBlank(video) || StringUtils.isBlank(imagePortrait)
                || StringUtils.isBlank(imageLandscape)){
            // The report goes out before the throw, tagged with the rewarded video unit, the
            // campaign id "createModelVideo" and this placement. Every rejected ad is thus
            // reported, while the caller sees only the exception.
            new ErrorReport.Builder(new Exception())
                    .setAdUnit(AdUnit.REWARDED_VIDEO)
                    .setCampaignId("createModelVideo")
                    .setPlacementId(placementTag).build().send();

            throw new AdException(notReceivedMessage);
        }
    }

    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getPlacementTag() {
        return placementTag;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public String getVideo() {
        return video;
    }

    public String getSliderColor() {
        return sliderColor;
    }

    public String getSliderBackground() {
        return sliderBackground;
    }

    public String getReplayButton() {
        return replayButton;
    }

    public String getSoundOn() {
        return soundOn;
    }

    public String getSoundOff() {
        return soundOff;
    }

    public int getVideoSkipTime() {
        return videoSkipTime;
    }

    /**
     * Null when the JSON had no "vast" object, so callers must check before using it.
     */
    public VastModel getVast() {
        return vast;
    }
}
