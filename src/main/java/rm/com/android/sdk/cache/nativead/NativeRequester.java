/*
 * Builds a native fetch request body, posts it, and returns the server's response text. Tracking
 * events T1 and T2 are recorded around the HTTP post. An empty request body or an empty response
 * becomes an AdException, which the cacher turns into the listener's error.
 */
package rm.com.android.sdk.cache.nativead;

import android.content.Context;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;

public class NativeRequester {

    private final String nullResponseMessage = "Server response was null";
    private final String nullBodyMessage = "Body created for request was null";

    NativeRequester() {}

    /**
     * Returns a non-empty response body or throws AdException. width and height are passed through
     * to the request builder.
     */
    public String fetchResponseBody(Context context, Rm.Native type, Rm.AdUnit adUnit, String placementId, Integer width, Integer height) throws AdException {
        final String requestBody = AdReportBuilder.getInstance().buildNativeReport(context, type, adUnit, placementId, null, AdEvent.FETCH, width, height).toString();

        // Checked before any tracking, so an empty body records neither T1 nor T2.
        if(StringUtils.isEmpty(requestBody))
            throw new AdException(nullBodyMessage);

        AdEventTracker.trackEvent(adUnit, placementId, TrackingEvent.T1, System.currentTimeMillis());
        final String response = HttpClient.post(requestBody);
        // T2 is recorded even when the response turns out empty, just before the throw below.
        AdEventTracker.trackEvent(adUnit, placementId, TrackingEvent.T2, System.currentTimeMillis());

        if(StringUtils.isEmpty(response)) {
            throw new AdException(nullResponseMessage);
        }

        return response;
    }
}
