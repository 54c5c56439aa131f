/*
 * Assembles the JSON report bodies that the SDK sends for ad requests and ad events. init must be
 * called once to fix the media id and SDK name; getInstance returns null until that happens, and
 * later calls to init are ignored. createReport is the main path: it rejects missing inputs, then
 * gathers the app, device, SDK, route, timing and user sections. Those sections come from the info
 * singletons and from AdEventTracker, and combinePayload merges them under fixed keys.
 * buildEventReport reuses buildRequestInfo to produce a lighter payload that contains only the
 * event.
 */
package rm.com.android.sdk.report2;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.AdMetrics;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.ErrorReport.Builder;
import rm.com.android.sdk.report.info.AppInformation;
import rm.com.android.sdk.report.info.DeviceInformation;
import rm.com.android.sdk.report.info.SdkInformation;
import rm.com.android.sdk.report.info.UserInformation;

public class AdReportBuilder {
    /**
     * Written into every route section under the key "mediaId".
     */
    private final String mediaId;
    private final String sdkName;
    /**
     * "close" and "click" are the event names that make buildEventReport add videoClickTime.
     */
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String closeEvent = "close";
    private static volatile AdReportBuilder instance;

    private AdReportBuilder(String mediaId, String sdkName) {
        this.mediaId = mediaId;
        this.sdkName = sdkName;
    }

    /**
     * The first call wins; the arguments of any later call are discarded without notice.
     */
    public static void init(String mediaId, String sdkName) {
        if (instance == null) {
            synchronized (AdReportBuilder.class) {
                if (instance == null) {
                    instance = new AdReportBuilder(mediaId, sdkName);
                }
            }
        }
    }

    public static AdReportBuilder getInstance() {
        return instance;
    }

    /**
     * Any exception is reported, and null is returned for the social section so the rest of the
     * report is still built.
     */
    private JSONObject getUserInformation() {
        JSONObject userInfo = null;
        try {
            userInfo = UserInformation.getInstance().toJson();
        } catch (Exception exception) {
            exception.printStackTrace();
            new Builder(exception).setCampaignId("getUserInformation").build().send();
        }
        return userInfo;
    }


    public String getMediaId() {
        return mediaId;
    }

    /**
     * Non-native reports pass null for the native type and for both placement sizes.
     */
    public JSONObject buildReport(Context context, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event) {
        return createReport(context, null, adUnit, placementId, fetchId, event, null, null);
    }

    public JSONObject buildNativeReport(Context context, Rm.Native nativeType, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event, Integer placementWidth, Integer placementHeight) {
        return createReport(context, nativeType, adUnit, placementId, fetchId, event, placementWidth, placementHeight);
    }

    /**
     * The keys map sections to roles: "route" holds the request info, "analytics" the timing data
     * and "social" the user data.
     */
    JSONObject combinePayload(JSONObject appJson, JSONObject deviceJson, JSONObject sdkJson, JSONObject requestJson, JSONObject analyticJson, JSONObject userJson) {
        JSONObject jsonBody = new JSONObject();
        JsonUtils.putJson(jsonBody, "app", appJson);
        JsonUtils.putJson(jsonBody, "device", deviceJson);
        JsonUtils.putJson(jsonBody, "sdk", sdkJson);
        JsonUtils.putJson(jsonBody, "route", requestJson);
        JsonUtils.putJson(jsonBody, "analytics", analyticJson);
        JsonUtils.putJson(jsonBody, "social", userJson);
        return jsonBody;
    }


    /**
     * Returns null when AdEventTracker has no metrics for this ad unit and placement. Each event
     * selects its own timestamps: AD_RECEIVED writes t0 to t3, IMPRESSION t4 to t6, CLICK t7 and
     * TIME t8; any other event yields an empty object.
     */
    public JSONObject buildTimingData(AdEvent event, Rm.AdUnit adUnit, String placementId) {
        JSONObject adMetricsJson = new JSONObject();
        AdMetrics eventMetrics = AdEventTracker.getEvent(adUnit, placementId);
        if (eventMetrics == null)
            return null;

        if (AdEvent.AD_RECEIVED.equals(event)) {
            JsonUtils.putString(adMetricsJson, "t0", String.valueOf(eventMetrics.getT0()));
            JsonUtils.putString(adMetricsJson, "t1", String.valueOf(eventMetrics.getT1()));
            JsonUtils.putString(adMetricsJson, "t2", String.valueOf(eventMetrics.getT2()));
            JsonUtils.putString(adMetricsJson, "t3", String.valueOf(eventMetrics.getT3()));
        }

        if (AdEvent.IMPRESSION.equals(event)) {
            JsonUtils.putString(adMetricsJson, "t4", String.valueOf(eventMetrics.getT4()));
            JsonUtils.putString(adMetricsJson, "t5", String.valueOf(eventMetrics.getT5()));
            JsonUtils.putString(adMetricsJson, "t6", String.valueOf(eventMetrics.getT6()));
        }

        if (AdEvent.CLICK.equals(event)) {
            JsonUtils.putString(adMetricsJson, "t7", String.valueOf(eventMetrics.getT7()));
        }

        if (AdEvent.TIME.equals(event)) {
            JsonUtils.putString(adMetricsJson, "t8", String.valueOf(eventMetrics.getT8()));
        }
        return adMetricsJson;
    }

    /**
     * Builds the route part with no native type and no sizes, then adds the raw event name under
     * "event".
     */
    public JSONObject buildEventReport(AdEvent requestType, Rm.AdUnit adUnit, String placementId, String fetchId, String event, String videoClickTime) {
        JSONObject requestInfoJson = this.buildRequestInfo(requestType, null, adUnit, placementId, fetchId, null, null);
        JsonUtils.putString(requestInfoJson, "event", event);
        if (closeEvent.equals(event) || clickEvent.equals(event))
            JsonUtils.putString(requestInfoJson, "videoClickTime", videoClickTime);
        return requestInfoJson;
    }

    /**
     * requestType supplies the "operation" value, so it must not be null here; adUnit and
     * nativeType are optional and are written in camel case only when present.
     */
    public JSONObject buildRequestInfo(AdEvent requestType, Rm.Native nativeType, Rm.AdUnit adUnit, String placementId, String fetchId, Integer placementWidth, Integer placementHeight) {

        JSONObject requestInfo = new JSONObject();

        JsonUtils.putString(requestInfo, "mediaId", this.mediaId);
        JsonUtils.putString(requestInfo, "placementId", placementId);

        if (adUnit != null)
            JsonUtils.putString(requestInfo, "adUnit", adUnit.toCamelCase());

        if (nativeType != null)
            JsonUtils.putString(requestInfo, "nativeType", nativeType.toCamelCase());

        JsonUtils.putString(requestInfo, "operation", requestType.getOperation());
        JsonUtils.putString(requestInfo, "fetchId", fetchId);

        JsonUtils.putInt(requestInfo, "placementWidth", placementWidth);
        JsonUtils.putInt(requestInfo, "placementHeight", placementHeight);

        return requestInfo;
    }

    /**
     * Goes through AppInformation.getInstance, which builds the app singleton on first use.
     */
    public boolean isAppInfoEmpty(Context context) {
        return AppInformation.getInstance(context).isEmpty();
    }

    public JSONObject getAppInformation(Context context) {
        return AppInformation.getInstance(context).toJson();
    }


    public JSONObject createReport(Context context, Rm.Native nativeType, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event, Integer placementWidth, Integer placementHeight) {
        // A null event, null ad unit or empty app information returns null instead of a report,
        // because the route and timing sections need all of them.
        if (isAppInfoEmpty(context) || context == null || event == null || adUnit == null)
            return null;

        JSONObject jsonBody;
        // An exception while gathering any section is reported along with the fetch and placement
        // ids, and the whole report becomes null.
        try {
            JSONObject appJson = getAppInformation(context);
            JSONObject deviceJson = getDeviceInformation(context);
            JSONObject sdkJson = getSdkInformation();
            JSONObject requestJson = buildRequestInfo(event, nativeType, adUnit, placementId, fetchId, placementWidth, placementHeight);
            // This may be null when no metrics have been tracked for this placement.
            JSONObject analyticJson = buildTimingData(event, adUnit, placementId);
            JSONObject userJson = getUserInformation();

            jsonBody = combinePayload(appJson, deviceJson, sdkJson, requestJson, analyticJson, userJson);

        } catch (Exception exception) {
            exception.printStackTrace();
            new Builder(exception).setCampaignId("create").setFetchId(fetchId).setPlacementId(placementId).build().send();
            return null;
        }

        return jsonBody;
    }

    public JSONObject getSdkInformation() {
        return SdkInformation.toJson(sdkName);
    }

    /**
     * Every call goes through DeviceInformation.getInstance, so after the first report the
     * location is re-read before serializing; any exception is reported and yields null.
     */
    public JSONObject getDeviceInformation(Context context) {
        JSONObject deviceInfo = null;
        try {
            deviceInfo = DeviceInformation.getInstance(context).toJson();
        } catch (Exception exception) {
            exception.printStackTrace();
            new Builder(exception).setCampaignId("getDeviceInformation").build().send();
        }
        return deviceInfo;
    }
}
