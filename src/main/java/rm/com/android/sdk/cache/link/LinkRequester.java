/*
 * Builds the FETCH report for the given ad unit and placement, POSTs it with HttpClient and
 * returns the raw response. It throws AdException when the body or the response is empty.
 */
package rm.com.android.sdk.cache.link;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;

public class LinkRequester {

    private final String nullResponseMessage;
    private final String emptyBodyMessage;

    LinkRequester() {
        nullResponseMessage = "Server response was null";
        emptyBodyMessage = "Body created for request was null";
    }

    public String fetchBody(Context context, Rm.AdUnit adUnit, String placementId) throws AdException {
        // The report uses the adUnit passed in, which LinkCache sets to LINK.
        JSONObject requestBody = AdReportBuilder.getInstance().buildReport(context, adUnit, placementId, null, AdEvent.FETCH);
        String response;

        String bodyString = requestBody.toString();
        if (StringUtils.isEmpty(bodyString)) {
            throw new AdException(emptyBodyMessage);
        } else {
            // T1 and T2 bracket the POST, so their difference is the request time; neither is
            // recorded when the body is empty.
            AdEventTracker.trackEvent(adUnit, placementId, TrackingEvent.T1, System.currentTimeMillis());
            response = HttpClient.post(bodyString);
            AdEventTracker.trackEvent(adUnit, placementId, TrackingEvent.T2, System.currentTimeMillis());
        }

        // An empty response becomes an AdException, whose text LinkCache passes to
        // onRmAdNotReceived.
        if (StringUtils.isEmpty(response)) {
            throw new AdException(nullResponseMessage);
        }
        else return response;
    }
}
