/*
 * Sends one ad event report on a thread started by DeviceReporter.reportEvent. AdReportBuilder
 * builds the report from the context, unit, placement, fetch id and event.
 */
package rm.com.android.sdk.report;

import android.content.Context;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.report2.AdReportBuilder;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.ErrorReport;

class EventReportTask implements Runnable {

    final DeviceReporter owner;
    final Context context;
    final Rm.AdUnit adUnit;
    final String placementId, fetchId;
    final AdEvent event;

    EventReportTask(DeviceReporter owner, Context context, Rm.AdUnit adUnit, String placementId, String fetchId, AdEvent event) {
        this.owner = owner;
        this.context = context;
        this.adUnit = adUnit;
        this.placementId = placementId;
        this.fetchId = fetchId;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            JSONObject report = AdReportBuilder.getInstance().buildReport(context, adUnit, placementId, fetchId, event);
            HttpClient.post(report.toString());
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure becomes an error report whose campaign id is "report:" followed by the
            // event, together with the fetch and placement ids.
            new ErrorReport.Builder(e).setCampaignId("report:" + event.toString()).setFetchId(fetchId).setPlacementId(placementId).build().send();
        }
    }
}
