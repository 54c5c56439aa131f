/*
 * Builds a FETCH report body for the placement, posts it through HttpClient and returns the raw
 * response text. It throws AdException when either the body or the response is empty.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;

public class BannerFetcher {

  private final String nullResponseMessage = "Server response was null";
  private final String nullBodyMessage = "Body created for request was null";

  BannerFetcher() {
  }

  public String fetchResponse(Context context, Rm.AdUnit unit, String placementId) throws AdException {
    final String requestBody = AdReportBuilder.getInstance().buildReport(context, unit, placementId, null, AdEvent.FETCH).toString();

    if (StringUtils.isEmpty(requestBody)) {
      throw new AdException(nullBodyMessage);
    }

    // T1 and T2 are stamped immediately before and after the blocking post.
    AdEventTracker.trackEvent(unit, placementId, TrackingEvent.T1, System.currentTimeMillis());
    final String response = HttpClient.post(requestBody);
    AdEventTracker.trackEvent(unit, placementId, TrackingEvent.T2, System.currentTimeMillis());

    // An empty response is rejected here, so the response handler never receives one; the caller
    // sees it as an AdException.
    if (StringUtils.isEmpty(response)) {
      throw new AdException(nullResponseMessage);
    }
    return response;
  }
}
