/*
 * Sends ad events, logs, errors and request reports, each on a newly started thread, so the caller
 * does not wait for the network. Each public method wraps its arguments in a task that receives
 * this reporter as its owner. The error task calls back into buildDeviceInfo for its device
 * section.
 */
package rm.com.android.sdk.report;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.DebugLog;
import rm.com.android.sdk.core.JsonUtils;

public class DeviceReporter {

    /**
     * Package-visible so the tasks can call it. Underscores in the locale become hyphens, so en_US
     * is sent as en-US, and the API level is sent as a string, for example "30".
     */
    final JSONObject buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        JsonUtils.putString(deviceInfo, "manufacturer", Build.MANUFACTURER);
        JsonUtils.putString(deviceInfo, "model", Build.MODEL);
        JsonUtils.putString(deviceInfo, "os_version", Build.VERSION.RELEASE);
        JsonUtils.putString(deviceInfo, "api", Integer.toString(Build.VERSION.SDK_INT));
        JsonUtils.putString(deviceInfo, "locale", Locale.getDefault().toString().replace('_', '-'));
        return deviceInfo;
    }

    public void reportEvent(final Context context, final Rm.AdUnit adUnit, final String placementId, final String fetchId, final AdEvent event) {
        DebugLog.log("Reporting " + event);
        // Starts one thread per call, and nothing limits how many run at once.
        new Thread(new EventReportTask(this, context, adUnit, placementId, fetchId, event)).start();
    }

    public void sendLog(final String log) {
        new Thread(new SendLogTask(this, log)).start();
    }

    public void reportError(final Rm.AdUnit type, final String placementId, final String fetchId, final JSONObject error) {
        new Thread(new ErrorReportTask(this, type, placementId, fetchId, error)).start();
    }

    public void reportRequest(final Rm.AdUnit adUnit, final AdEvent event, final String placementId, final String fetchId, final String network, final String requestId, final Context context) {
        new Thread(new RequestReportTask(this, event, adUnit, placementId, fetchId, network, requestId, context)).start();
    }
}
