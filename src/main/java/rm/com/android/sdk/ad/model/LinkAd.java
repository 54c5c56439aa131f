/*
 * Models a link ad parsed from the ad JSON. The superclass constructor runs first and may throw
 * AdException; after it succeeds, the optional click handler is read.
 */
package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdException;

/**
 * A link ad carries no creative: opening it asks the server for the click URL. clickHandler may
 * be missing.
 */
public class LinkAd extends AdModel {

    private final String clickHandler;

    public LinkAd(JSONObject json, String placementTag) throws AdException {
        super(json, placementTag);
        clickHandler = JsonUtils.getString(json, "clickHandler");
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getFetchId() {
        return fetchId;
    }
}
