/*
 * Turns a fetch response into a BannerModel. The text is parsed as JSON, its "settings" object
 * updates the global Settings, and its "ad" object becomes the model; any image URL is downloaded
 * ahead of display. The model is then stored in AdCache under the placement id, and an AD_RECEIVED
 * event is reported with the model's fetch id.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.report.DeviceReporter;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.ad.model.BannerModel;

public class BannerResponseHandler {

  private Context context;

  private final String parseErrorMessage = "Error parsing response body into JSONObject";
  private final String nullResponseMessage = "Banner fetch response cannot be null";

  public BannerResponseHandler(Context context) {
    this.context = context;
  }

  private BannerModel parseModel(JSONObject body, String placementId)
      throws AdException {
    final JSONObject settings = JsonUtils.getJson(body, "settings");
    final JSONObject ad = JsonUtils.getJson(body, "ad");

    final String imageUrl = JsonUtils.getString(ad, "image");

    // Settings are applied before the model is built, so they change even if building the model
    // later throws.
    Settings.update(settings);

    final BannerModel model = new BannerModel(ad, placementId);

    // Image caching is skipped for a null or empty image URL; the model is returned either way.
    if (!StringUtils.isEmpty(imageUrl)) {
      new ImageDownloader(context).cacheImage(imageUrl);
    }

    return model;
  }


  public void handleResponse(String response, String placementId, RmListener.Cache listener)
      throws AdException {
    JSONObject body;

    try {
      body = new JSONObject(response);
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
      new ErrorReport.Builder(jsonException)
          .setAdUnit(Rm.AdUnit.BANNER)
          .setCampaignId("createAndStoreModel1")
          .setPlacementId(placementId)
          .build()
          .send();

      // The parse failure is reported and then rethrown as AdException, so the caller passes
      // parseErrorMessage to the listener as a failure.
      throw new AdException(parseErrorMessage);
    }

    final BannerModel model = parseModel(body, placementId);

    // The model is stored before the event is reported, so an exception from the reporter still
    // leaves the banner cached, and the caller counts it as a success.
    AdCache.getInstance().putBanner(placementId, model);

    new DeviceReporter().reportEvent(context, Rm.AdUnit.BANNER, placementId, model.getFetchId(), AdEvent.AD_RECEIVED);
  }
}
