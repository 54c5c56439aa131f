/*
 * Wraps the raw "vast" JSON object that a VideoModel may hold.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

/**
 * The "vast" section a video ad may carry, kept as it came.
 */
public class VastModel {

    private final JSONObject json;

    public VastModel(JSONObject json) {
        this.json = json;
    }
}
