/*
 * Checked exception type whose static log writes a full stack trace at error level under the tag
 * MoatException.
 */
package com.ixdenor.analytics.mobile.aol;

import android.util.Log;

final class MoatException extends Exception {

    /**
     * Logs an exception that is caught so that it does not reach the app.
     */
    static void log(Exception e) {
        MoatLog.log(Log.ERROR, "Exception", null, Log.getStackTraceString(e));
    }
}
