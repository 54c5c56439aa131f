/*
 * Parses the status JSON once in the constructor and exposes it through read-only getters. Each
 * field starts at its default, and only keys that parse change it.
 */
package com.ixdenor.analytics.mobile.aol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed status JSON, e.g. {"state":"on","logging":false,"tracking":true,"sampleRate":200,
 * "retryLimit":10}. Null or malformed JSON, and missing keys, give the disabled defaults.
 */
final class StatusResponse {
    private int state = StatusState.DISABLED;
    private boolean loggingEnabled = false;
    private boolean trackingEnabled = false;
    private int sampleRate = 200;
    private int retryLimit = 10;

    StatusResponse(String json) {
        // A null argument keeps every default.
        if (json == null) {
            return;
        }
        try {
            JSONObject status = new JSONObject(json);
            // Only the exact string "on" enables; "ON" or a missing key leaves DISABLED.
            state = "on".equals(status.optString("state")) ? StatusState.ENABLED : StatusState.DISABLED;
            loggingEnabled = status.optBoolean("logging", false);
            trackingEnabled = status.optBoolean("tracking", false);
            // optInt falls back to the current value, so a missing or non-numeric sampleRate stays
            // 200.
            sampleRate = status.optInt("sampleRate", sampleRate);
            retryLimit = status.optInt("retryLimit", retryLimit);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, so malformed JSON changes no field;
            // the error is logged, not rethrown.
            MoatException.log(e);
        }
    }

    int getState() {
        return state;
    }

    boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    int getSampleRate() {
        return sampleRate;
    }

    int getRetryLimit() {
        return retryLimit;
    }
}
