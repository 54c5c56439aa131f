/*
 * Runs on the background thread started by BannerClickHandler.openAdWithListener. It builds a
 * CLICK report, posts it with HttpClient.postClick, reads "clickUrl" from the JSON reply and
 * passes it back to the handler to open. A null reply, and any exception during parsing or
 * opening, is reported through ErrorReport rather than thrown.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;

class ClickUrlFetcher implements Runnable {
  final BannerClickHandler owner;
  final Context context;
  final Rm.AdUnit unit;
  final String placementId;
  final String fetchId;
  final BannerWebView.CloseListener closeListener;

  ClickUrlFetcher(BannerClickHandler owner, Context context, Rm.AdUnit unit,
      String placementId, String fetchId, BannerWebView.CloseListener closeListener) {
    this.owner = owner;
    this.context = context;
    this.unit = unit;
    this.placementId = placementId;
    this.fetchId = fetchId;
    this.closeListener = closeListener;
  }

  @Override
  public void run() {
    final JSONObject openUrlReqBody = AdReportBuilder.getInstance().buildReport(
        context, unit, placementId, fetchId, AdEvent.CLICK);
    final String clickResponse = HttpClient.postClick(openUrlReqBody.toString());
    try {
      if (clickResponse != null) {
        final JSONObject clickResponseJson = new JSONObject(clickResponse);
        final String clickUrl = JsonUtils.getString(clickResponseJson, "clickUrl");
        // The context must be an Activity because it is cast here; a ClassCastException is caught
        // and reported below.
        owner.handleClickWithListener((Activity) context, clickUrl, placementId, closeListener,
                                      unit, fetchId);
      } else {
        // A null reply has no exception of its own, so a fresh Exception supplies the report's
        // stack trace.
        new ErrorReport.Builder(new Exception())
            .setAdUnit(unit)
            .setCampaignId("getUrlFromServerAndOpenNull")
            .setPlacementId(placementId)
            .setFetchId(fetchId)
            .build()
            .send();
      }
    } catch (Exception e) {
      e.printStackTrace();
      new ErrorReport.Builder(e)
          .setAdUnit(unit)
          .setCampaignId("getUrlFromServerAndOpen")
          .setPlacementId(placementId)
          .setFetchId(fetchId)
          .build()
          .send();
    }
  }
}
