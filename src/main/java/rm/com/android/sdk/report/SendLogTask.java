/*
 * A Runnable that builds one JSON report from a log text plus sdk and device sections, then posts
 * it with HttpClient. Any exception while building or posting is printed and dropped, so run never
 * throws into the thread running it.
 */
package rm.com.android.sdk.report;

import org.json.JSONObject;

import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.report2.AdReportBuilder;

/**
 * Posts one log text with the sdk and device info on its own thread.
 */
class SendLogTask implements Runnable {

    final DeviceReporter owner;
    final String log;

    SendLogTask(DeviceReporter owner, String log) {
        this.owner = owner;
        this.log = log;
    }

    @Override
    public void run() {
        try {
            JSONObject report = new JSONObject();
            JsonUtils.putString(report, "log", log);
            JsonUtils.putJson(report, "sdk", AdReportBuilder.getInstance().getSdkInformation());
            // The owner collects device info when the task runs, not when it is created.
            JsonUtils.putJson(report, "device", owner.buildDeviceInfo());
            HttpClient.post(report.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
