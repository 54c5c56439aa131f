/*
 * Turns a native fetch response into a NativeModel and stores it in the shared AdCache under its
 * placement. handleResponse parses the JSON and applies the response's settings. It then stores
 * the model in the fallback store when the ad has html, or in the custom store when it has a
 * title. Finally it reports AD_RECEIVED with the model's fetch id. The cacher later reads these
 * same stores to decide success.
 */
package rm.com.android.sdk.cache.nativead;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.exception.AdException;

public class NativeResponseHandler {

    private Context context;

    public NativeResponseHandler(Context context) {
        this.context = context;
    }

    private final String parseErrorMessage = "Error parsing response body into JSONObject";
    private final String nullResponseMessage = "Native fetch response cannot be null";
    private final String noMediaMessage = "No image or html was received";

    private NativeModel parseNativeAd(final JSONObject response, final String placementId) throws AdException {
        JSONObject nativeJson = JsonUtils.getJson(response, "ad");
        JSONObject settings = JsonUtils.getJson(response, "settings");

        // Settings are applied before the ad is examined, so they update even when no store
        // receives the model.
        Settings.update(settings);

        NativeModel model = new NativeModel(nativeJson, placementId);

        // html takes precedence over title. An ad with neither is still reported as received but
        // is stored nowhere, so the cacher's check then fails.
        if (nativeJson.has("html"))
            AdCache.getInstance().putNativeFallback(placementId, model);
        else if(nativeJson.has("title")) {
            // The custom ad's images are read from disk when it is shown.
            new ImageDownloader(context).cacheImage(model.getIconImageUrl());
            new ImageDownloader(context).cacheImage(model.getMainImageUrl());
            // The model is stored only after both cacheImage calls have returned.
            AdCache.getInstance().putNative(placementId, model);
        }

        return model;
    }

    public void handleResponse(final String response, final String placementId, final RmListener.Cache listener) throws AdException {
        final JSONObject responseJson;
        try {
            responseJson = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            new ErrorReport.Builder(e).setAdUnit(Rm.AdUnit.NATIVE).setCampaignId("createAndStoreModel4").setPlacementId(placementId).build().send();
            // A body that is not JSON is reported with campaign id createAndStoreModel4 and
            // rethrown as an AdException, whose text the cacher passes to the listener.
            throw new AdException(parseErrorMessage);
        } 

        final NativeModel model = parseNativeAd(responseJson, placementId);

        // Reported on a background thread through DeviceReporter, whether or not a store took the
        // model.
        new DeviceReporter().reportEvent(context, Rm.AdUnit.NATIVE, placementId, model.getFetchId(), AdEvent.AD_RECEIVED);
    }
}
