/*
 * Builds and sends one error report on a background thread started by DeviceReporter.reportError.
 * The report holds the given error JSON plus route, SDK and device sections, and it goes out
 * through HttpClient.sendErrors.
 */
package rm.com.android.sdk.report;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;

class ErrorReportTask implements Runnable {

    final DeviceReporter owner;
    final Rm.AdUnit type;
    final String placementId, fetchId;
    final JSONObject error;

    ErrorReportTask(DeviceReporter owner, Rm.AdUnit type, String placementId, String fetchId, JSONObject error) {
        this.owner = owner;
        this.type = type;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.error = error;
    }

    @Override
    public void run() {
        // Both catches only print, and the thread is marked, so a failure here never sends another
        // error report.
        ErrorReport.markPostingThread();
        try {
            JSONObject report = new JSONObject();
            // The route is built for the ERROR event with the task's unit, placement and fetch id,
            // and the remaining slots are null.
            JSONObject route = AdReportBuilder.getInstance().buildRequestInfo(AdEvent.ERROR, null, type, placementId, fetchId, null, null);
            JSONObject sdkInfo = AdReportBuilder.getInstance().getSdkInformation();
            // Device info comes from the owner's buildDeviceInfo, not from AdReportBuilder as in
            // the request report.
            JSONObject deviceInfo = owner.buildDeviceInfo();

            report.put("error", error);
            report.put("route", route);
            report.put("sdk", sdkInfo);
            report.put("device", deviceInfo);

            // Goes out through sendErrors rather than the plain post used by the event and request
            // tasks.
            HttpClient.sendErrors(report.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
