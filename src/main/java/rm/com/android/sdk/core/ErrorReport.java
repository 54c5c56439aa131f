/*
 * Collects the details of one SDK failure through a Builder, fixes them into a JSON object at
 * build time, and passes them to DeviceReporter.reportError when sent. A thread-local flag stops
 * the reporting path from reporting its own failures. Once the posting thread calls
 * markPostingThread, send does nothing on that thread, so a failure inside reporting cannot start
 * another report. All setters must run before build; changing the Builder afterwards does not
 * affect a report already built.
 */
package rm.com.android.sdk.core;

import android.util.Log;

import java.security.cert.X509Certificate;

import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.report.DeviceReporter;

/**
 * One failure inside the SDK, sent to the ad server's errors endpoint. campaignId names the step
 * that failed.
 */
public class ErrorReport {
    /** Set on the thread that posts a report: its own failures are printed, never reported again. */
    private static final ThreadLocal<Boolean> posting = new ThreadLocal<>();

    private final Rm.AdUnit adUnit;
    private final String placementId;
    private final String fetchId;
    private final JSONObject error;

    private ErrorReport(Builder builder) {
        adUnit = builder.adUnit;
        placementId = builder.placementId;
        fetchId = builder.fetchId;
        // The JSON is built once, here. With org.json, putting a null value removes the key, so
        // builder fields that were never set simply do not appear.
        error = new JSONObject();
        JsonUtils.putString(error, "campaignId", builder.campaignId);
        // String.valueOf writes the text null for a null exception, and Log.getStackTraceString
        // accepts null.
        JsonUtils.putString(error, "exception", String.valueOf(builder.exception));
        JsonUtils.putString(error, "stackTrace", Log.getStackTraceString(builder.exception));
        JsonUtils.putString(error, "url", builder.url);
        JsonUtils.putString(error, "location", builder.location);
        if (builder.certificate != null) {
            // Only the certificate's subject distinguished name is recorded, not the certificate
            // itself.
            JsonUtils.putString(error, "certificate", builder.certificate.getSubjectX500Principal().getName());
        }
    }

    /**
     * Posts the report on its own thread and returns at once; does nothing on a thread that posts
     * a report.
     */
    public void send() {
        // The flag stays null on every thread that never called markPostingThread, because a
        // ThreadLocal starts out null.
        if (posting.get() == null) {
            new DeviceReporter().reportError(adUnit, placementId, fetchId, error);
        }
    }

    /** Marks the calling thread as one that posts a report (ErrorReportTask's own thread). */
    public static void markPostingThread() {
        // The flag is never removed here, so it stays set for the rest of the thread's life.
        posting.set(Boolean.TRUE);
    }

    public static class Builder {
        /**
         * The exception is the only required part and is fixed in the constructor. Every setter
         * returns this same builder so calls can be chained.
         */
        private final Throwable exception;
        private Rm.AdUnit adUnit;
        private String campaignId;
        private String placementId;
        private String fetchId;
        private String url;
        private String location;
        private X509Certificate certificate;

        public Builder(Throwable exception) {
            this.exception = exception;
        }

        public Builder setAdUnit(Rm.AdUnit adUnit) {
            this.adUnit = adUnit;
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            this.campaignId = campaignId;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setFetchId(String fetchId) {
            this.fetchId = fetchId;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setLocation(String location) {
            this.location = location;
            return this;
        }

        public Builder setCertificate(X509Certificate certificate) {
            this.certificate = certificate;
            return this;
        }

        public ErrorReport build() {
            return new ErrorReport(this);
        }
    }
}
