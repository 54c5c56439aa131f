/*
 * Builds an interstitial ad's data from JSON in one of two shapes. The HTML shape is chosen
 * whenever the "html" key exists; the image shape is chosen only when "html" is absent and
 * "imageLandscape" exists. Each shape reads its own fields and, if its content is empty, sends an
 * error report and throws AdException. A response with neither key passes, and every field apart
 * from the base ids stays null.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.exception.AdException;

public class InterstitialModel extends AdModel {

    private String clickHandler;
    private String closeButton;
    private String html;
    private String imageLandscape;
    private String imagePortrait;
    private String placementTag;
    private final String errorMessage = "No image or html was received";

    public InterstitialModel(JSONObject json, String placementTag) throws AdException {
        super(json, placementTag);

        // Resetting to null first means the branch not taken leaves its fields null: getHtml
        // returns null for an image ad, and both image getters return null for an HTML ad.
        clickHandler = null;
        closeButton = null;
        html = null;
        imageLandscape = null;
        imagePortrait = null;

        // This tests only whether the key is present, so a present but empty "html" still takes
        // this branch and then fails the check below. It never falls through to the image branch.
        if(json.has("html")) {
            clickHandler = JsonUtils.getString(json, "clickHandler");
            html = JsonUtils.getString(json, "html");
            closeButton = JsonUtils.getString(json, "closeButton");
            if (TextUtils.isEmpty(html)) {
                new ErrorReport.Builder(new Exception())
                        .setAdUnit(AdUnit.INTERSTITIAL)
                        .setCampaignId("createModelFromJsonhtml")
                        .setPlacementId(placementTag).build().send();
                throw new AdException(errorMessage);
            }
        } else if (json.has("imageLandscape")) {
            clickHandler = JsonUtils.getString(json, "clickHandler");
            imagePortrait = JsonUtils.getString(json, "imagePortrait");
            imageLandscape = JsonUtils.getString(json, "imageLandscape");
            closeButton = JsonUtils.getString(json, "closeButton");
            // Either orientation is enough. For example, a response with "imageLandscape" filled
            // and "imagePortrait" empty or absent is accepted.
            if (TextUtils.isEmpty(imageLandscape) && TextUtils.isEmpty(imagePortrait)) {
                new ErrorReport.Builder(new Exception())
                        .setAdUnit(AdUnit.INTERSTITIAL)
                        .setCampaignId("createModelFromJson2"+ imageLandscape + imagePortrait)
                        .setPlacementId(placementTag).build().send();
                throw new AdException(errorMessage);
            }
        }

        // placementTag is stored only after both checks pass, so it is never set on a rejected
        // model.
        this.placementTag = placementTag;
    }

    public String getCloseButton() {
        return closeButton;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    public String getFetchId() {
        return fetchId;
    }

    public String getHtml() {
        return html;
    }

    public String getImagePortrait() {
        return imagePortrait;
    }

    public String getImageLandscape() {
        return imageLandscape;
    }
}
