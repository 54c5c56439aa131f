/*
 * Forwards web view callback exceptions to MoatException.log, which writes their stack trace at
 * error level.
 */
package com.ixdenor.analytics.mobile.aol;

final class ExceptionLogger {

    private ExceptionLogger() {
    }

    /** Logs an exception caught in a web view callback instead of letting it escape. */
    static void log(Exception e) {
        MoatException.log(e);
    }
}
