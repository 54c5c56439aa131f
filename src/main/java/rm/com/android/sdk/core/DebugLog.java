/*
 * Writes SDK traces to Android's log at verbose level under the tag RmDebug. A null message prints
 * as the text null.
 */
package rm.com.android.sdk.core;

import android.util.Log;

/**
 * Verbose traces of the SDK's inner steps.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(String message) {
        Log.v("RmDebug", String.valueOf(message));
    }
}
