/*
 * Parses a link fetch response. The body is decoded as JSON, Settings is updated from its settings
 * object, a LinkAd is built from its ad object and stored in AdCache, and AD_RECEIVED is reported.
 * No assets are downloaded.
 */
package rm.com.android.sdk.cache.link;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.ad.model.LinkAd;

public class LinkResponseParser {

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private Context context;

    public LinkResponseParser(Context context) {
        this.context = context;
    }

    /**
     * Settings is updated after both objects are read and before the LinkAd is built.
     */
    private LinkAd parseAd(JSONObject json, String placementId) throws AdException {
        JSONObject settings = JsonUtils.getJson(json, "settings");
        JSONObject adJson = JsonUtils.getJson(json, "ad");
        Settings.update(settings);
        return new LinkAd(adJson, placementId);
    }

    public void handleResponse(String responseBody, String placementId, RmListener.Cache externalListener) throws AdException {
        JSONObject json;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.LINK).setCampaignId("createAndStoreModel3").setPlacementId(placementId).build().send();
            // Malformed JSON is reported once here and surfaces as an AdException, which LinkCache
            // turns into the failure message.
            throw new AdException(parseErrorMessage);
        }

        // Exceptions from parseAd or putLink propagate to LinkCache. AD_RECEIVED is sent only
        // after putLink returns.
        LinkAd model = parseAd(json, placementId);
        AdCache.getInstance().putLink(placementId, model);
        new DeviceReporter().reportEvent(context, Rm.AdUnit.LINK, placementId, model.getFetchId(), AdEvent.AD_RECEIVED);
    }
}
