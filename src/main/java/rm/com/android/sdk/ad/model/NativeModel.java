/*
 * Builds a native ad's data from JSON. Every field is stored through the setters first, then at
 * most one of two checks runs. If html is non-empty, only the HTML is checked. Otherwise, if title
 * is non-empty, every display field must be present and the numbers must not be negative. A
 * failing check sends an error report and throws AdException. When html and title are both empty,
 * no check runs and the model keeps whatever was read.
 */
package rm.com.android.sdk.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;

/**
 * Concrete class NativeModel extended from AdModel
 * this class describes all necessary attributes of
 * a native ad
 */

public class NativeModel extends AdModel {

    /**
     * These fields hold what the constructor read. The setters are public, so the values can be
     * changed after construction without passing the constructor's checks again.
     */
    private String clickHandler;
    private String callToAction;
    private String description;
    private String html;
    private String market;
    private String iconImageUrl;
    private String mainImageUrl;
    private String title;
    private int ratingUsers;
    private double price;
    private double ratingStars;
    private final String errorMessage = "No image or html was received";

    public NativeModel(JSONObject json, String placementTag) throws AdException {
        super (json ,placementTag);

        // All fields are stored before validation, so the getters used in the checks below return
        // exactly the values just read.
        setClickHandler(JsonUtils.getString(json, "clickHandler"));
        setHtml(JsonUtils.getString(json, "html"));
        setPrice(JsonUtils.getDouble(json, "price"));
        setTitle(JsonUtils.getString(json, "title"));
        setMarket(JsonUtils.getString(json, "market"));
        setRatingUsers(JsonUtils.getInt(json, "ratingUsers"));
        setDescription(JsonUtils.getString(json, "description"));
        setRatingStars(JsonUtils.getDouble(json, "ratingStars"));
        setIconImageUrl(JsonUtils.getString(json, "iconImageUrl"));
        setMainImageUrl(JsonUtils.getString(json, "mainImageUrl"));
        setCallToAction(JsonUtils.getString(json, "callToAction"));

        if (!TextUtils.isEmpty(html)) {
            // Nothing else is checked in this branch, so an HTML ad may have no title, images,
            // market or call to action.
            if (StringUtils.isBlank(getHtml())) {
                new ErrorReport.Builder(new Exception())
                        .setAdUnit(AdUnit.NATIVE)
                        .setCampaignId("createModelVideo")
                        .setPlacementId(placementTag).build().send();
                throw new AdException(errorMessage);
            }
        } else if (!TextUtils.isEmpty(title)) {
            // In this branch every field counts. Zero price, zero ratingUsers and zero ratingStars
            // all pass, because only negative values are rejected. A blank market, description,
            // image URL or call to action rejects the ad on its own.
            if ((getPrice() < 0) || (StringUtils.isBlank(getTitle())) ||
                    (StringUtils.isBlank(getMarket())) || (getRatingUsers() < 0) ||
                    (StringUtils.isBlank(getDescription())) || (getRatingStars() < 0) ||
                    (StringUtils.isBlank(getIconImageUrl())) || (StringUtils.isBlank(getMainImageUrl())) ||
                    (StringUtils.isBlank(getCallToAction()))) {
                new ErrorReport.Builder(new Exception())
                        .setAdUnit(AdUnit.NATIVE)
                        .setCampaignId("createModelVideo")
                        .setPlacementId(placementTag).build().send();
                throw new AdException(errorMessage);
            }
        }
    }

    public void setRatingStars(double ratingStars) {
        this.ratingStars = ratingStars;
    }

    public double getRatingStars() {
        return ratingStars;
    }

    public int getRatingUsers() {
        return ratingUsers;
    }
    
    public void setRatingUsers(int ratingUsers) {
        this.ratingUsers = ratingUsers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getMarket() {
        return market;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setHtml(String html) {
        this.html = html;
    }


    public String getHtml() {
        return html;
    }

    public void setClickHandler(String clickHandler) {
        this.clickHandler = clickHandler;
    }

    public String getClickHandler() {
        return clickHandler;
    }

    /**
     * Exposes the base class's fetchId, which is protected there.
     */
    public String getFetchId() {
        return fetchId;
    }
}
