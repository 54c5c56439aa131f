/*
 * Holds server-sent switches as static fields. update overwrites them from a JSON section, and
 * other classes read them directly.
 */
package rm.com.android.sdk.core;

import org.json.JSONObject;

/**
 * Switches the ad server sends in the "settings" section of each ad response.
 */
public final class Settings {

    /**
     * Read by DeviceInformation: the device location goes into requests only while this is on.
     */
    public static boolean locationEnabled = false;

    private Settings() {
    }

    /**
     * A missing section or key leaves the current value.
     */
    public static void update(JSONObject settings) {
        if (settings != null) {
            // optBoolean also accepts the strings "true" and "false". Any other value keeps the
            // current setting.
            locationEnabled = settings.optBoolean("locationEnabled", locationEnabled);
        }
    }
}
