/*
 * Sends the SDK's messages for app developers to Android's log under the tag Rm, using error, info
 * and debug (log) levels. A null message prints as the word null, so callers need no check.
 */
package rm.com.android.sdk.core;

import android.util.Log;

/**
 * The SDK's messages to the app developer, one method per level, under the tag "Rm".
 */
public final class Logger {
    private static final String TAG = "Rm";

    private Logger() {
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
