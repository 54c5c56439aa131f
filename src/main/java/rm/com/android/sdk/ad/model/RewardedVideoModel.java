/*
 * Extends the video model with the text of its watch and skip dialogs, read from the same JSON
 * once VideoModel has accepted the ad.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdException;

/**
 * A rewarded video: a video ad that may also carry the messages of its watch and skip dialogs.
 * Either message may be null, which leaves that dialog out.
 */
public class RewardedVideoModel extends VideoModel {

    private final String watchMessage;
    private final String skipMessage;

    public RewardedVideoModel(JSONObject json, String placementTag) throws AdException {
        // VideoModel throws AdException when the video or an image is blank, so the messages are
        // read only for an ad that passed that check.
        super(json, placementTag);
        watchMessage = JsonUtils.getString(json, "watchMessage");
        skipMessage = JsonUtils.getString(json, "skipMessage");
    }

    public String getWatchMessage() {
        return watchMessage;
    }

    public String getSkipMessage() {
        return skipMessage;
    }
}
