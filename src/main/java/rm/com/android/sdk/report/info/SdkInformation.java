/*
 * Builds the "sdk" section of a report from the given SDK name, falling back to "android" when it
 * is null, plus a fixed version string. The class keeps no state, and each call returns a new
 * JSONObject.
 */
package rm.com.android.sdk.report.info;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.core.ErrorReport.Builder;

public final class SdkInformation {

    public static JSONObject toJson(String sdkName){
        JSONObject sdkInformationJson = new JSONObject();

        String name = sdkName;

        if(sdkName == null)
            name = "android";

        // Each put sits in its own try block, so a failure on the name still lets the version be
        // written; the campaign id joins the key and the method label, giving for example
        // "namegetSdkInformationJson".
        try {
            sdkInformationJson.put("name", name);
        } catch (JSONException exception) {
            exception.printStackTrace();
            new Builder(exception).setCampaignId("name" + "getSdkInformationJson").build().send();
        }

        try {
            sdkInformationJson.put("version", "10.0.0");
        } catch (JSONException exception) {
            exception.printStackTrace();
            new Builder(exception).setCampaignId("version" + "getSdkInformationJson").build().send();
        }

        return sdkInformationJson;
    }

}
