/*
 * Routes the kit's log output through android.util.Log under the AddApptr tag. Callers check
 * isLoggable first, so a filtered level skips building the message.
 */
package com.taltator.addapptr.module;

import android.util.Log;

/**
 * Writes the kit's messages to android.util.Log under one tag, each prefixed with the caller's
 * class name.
 */
public class Logger {

    private static final String TAG = "AddApptr";

    private Logger() {
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable(TAG, level);
    }

    public static void v(Object caller, String message) {
        Log.v(TAG, format(caller, message));
    }

    public static void d(Object caller, String message) {
        Log.d(TAG, format(caller, message));
    }

    public static void w(Object caller, String message) {
        Log.w(TAG, format(caller, message));
    }

    public static void e(Object caller, String message) {
        Log.e(TAG, format(caller, message));
    }

    public static void e(Object caller, String message, Throwable throwable) {
        Log.e(TAG, format(caller, message), throwable);
    }

    private static String format(Object caller, String message) {
        // Static callers pass a Class and instances pass themselves; both give the simple class
        // name, as in "[ConsentHelper] Cannot read the stored consent string.". The caller must
        // not be null.
        Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        return "[" + type.getSimpleName() + "] " + message;
    }
}
