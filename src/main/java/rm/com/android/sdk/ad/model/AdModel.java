package rm.com.android.sdk.ad.model;

import org.json.JSONObject;

import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;

/**
 * Base class of all models requested by application
 * this class describes all required attributes by all types of ads
 * Subclasses check/validate the data that is necessary
 * to show the ad
 */
public class AdModel {

    /**
     * Only ever used as an exception message: subclasses throw it when required fields are
     * missing.
     */
    protected final String notReceivedMessage = "Not received";
    protected final String fetchId;
    protected final String campaignId;

    /**
     * Requires non-blank fetchId and campaignId. If either is missing it sends an error report and
     * throws before any subclass reads its own fields.
     */
    public AdModel(JSONObject json, String placementTag) throws AdException {

        fetchId = JsonUtils.getString(json, "fetchId");
        campaignId = JsonUtils.getString(json, "campaignId");
        if (StringUtils.isBlank(fetchId) || StringUtils.isBlank(campaignId)) {
            new ErrorReport.Builder(new Exception())
                    .setPlacementId(placementTag)
                    .setCampaignId("adModel").build().send();
            throw new AdException("Not received");
        }
    }
}
