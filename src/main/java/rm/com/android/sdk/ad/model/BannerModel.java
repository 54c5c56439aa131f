/*
 * Builds a banner ad's data from a JSON response, on top of the fetch and campaign ids that the
 * base constructor reads and checks. The constructor reads the image, HTML and click handler. When
 * neither image nor HTML holds any text, it sends an error report and throws AdException. The
 * getters only return what was read.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdException;

public final class BannerModel extends AdModel {

    private final String clickHandler;
    private final String image;
    private final String html;
    private final String errorMessage = "No image or html was received";

    private final String placementTag;

    public BannerModel(JSONObject json, String placementTag) throws AdException {
        super(json, placementTag);

        image = JsonUtils.getString(json, "image");
        html = JsonUtils.getString(json, "html");
        clickHandler = JsonUtils.getString(json, "clickHandler");

        this.placementTag = placementTag;

        // TextUtils.isEmpty is true for null or a zero-length string, so one non-empty source is
        // enough. A banner with only HTML, or only an image, passes.
        if (TextUtils.isEmpty(image) && TextUtils.isEmpty(html)) {
            new ErrorReport.Builder(new Exception())
                    .setAdUnit(AdUnit.BANNER)
                    .setCampaignId("createModelFromJson4")
                    .setPlacementId(placementTag)
                    .setLocation(this.campaignId).build().send();
            throw new AdException(errorMessage);
        }
    }

    public String getHtml() {
        return html;
    }

    public String getImage() {
        return image;
    }

    /**
     * Exposes the base class's fetchId, since that field is protected there.
     */
    public String getFetchId() {
        return fetchId;
    }

    public String getClickHandler() {
        return clickHandler;
    }
}
