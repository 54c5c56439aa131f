/*
 * Sends one report about an ad network request on a thread started by
 * DeviceReporter.reportRequest. run assembles app, device, sdk and route sections from
 * AdReportBuilder and posts them as a single JSON body.
 */
package rm.com.android.sdk.report;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;
import rm.com.android.sdk.core.AdEvent;

class RequestReportTask implements Runnable {

    final DeviceReporter owner;
    final AdEvent event;
    final Rm.AdUnit adUnit;
    final String placementId, fetchId, network, requestId;
    final Context context;

    RequestReportTask(DeviceReporter owner, AdEvent event, Rm.AdUnit adUnit, String placementId, String fetchId, String network, String requestId, Context context) {
        this.owner = owner;
        this.event = event;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.network = network;
        this.requestId = requestId;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            JSONObject report = new JSONObject();
            // The route carries the network and request id in addition to the event, unit,
            // placement and fetch id.
            JSONObject route = AdReportBuilder.getInstance().buildEventReport(event, adUnit, placementId, fetchId, network, requestId);
            JSONObject sdkInfo = AdReportBuilder.getInstance().getSdkInformation();
            // Unlike the error report, device info here comes from AdReportBuilder using the
            // context.
            JSONObject deviceInfo = AdReportBuilder.getInstance().getDeviceInformation(context);

            report.put("app", AdReportBuilder.getInstance().getAppInformation(context));
            report.put("device", deviceInfo);
            report.put("sdk", sdkInfo);
            report.put("route", route);

            HttpClient.post(report.toString());

        } catch (JSONException e) {
            // Failures here are only printed, and this task sends no error report.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
}
