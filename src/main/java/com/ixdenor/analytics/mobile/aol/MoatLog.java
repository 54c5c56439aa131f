/*
 * The single logging path: every tag gets the prefix Moat, and a non-null caller's simple class
 * name is prepended to the message.
 */
package com.ixdenor.analytics.mobile.aol;

import android.util.Log;

final class MoatLog {

    private MoatLog() {
    }

    /**
     * Logs at the given android.util.Log priority under "Moat" + tag, naming the caller's class.
     */
    static void log(int priority, String tag, Object caller, String message) {
        // For example, tag "WebView" with a Page caller logs "Page: Page ready." under
        // "MoatWebView".
        Log.println(priority, "Moat" + tag, caller == null ? message : caller.getClass().getSimpleName() + ": " + message);
    }
}
