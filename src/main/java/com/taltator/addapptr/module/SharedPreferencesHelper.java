/*
 * Keeps one static context for reading and writing strings in the default shared preferences.
 * ManagedConsent sets the context, and ConsentHelper reads the stored consent string through this
 * helper.
 */
package com.taltator.addapptr.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the app's default shared preferences. Whatever starts the kit's
 * consent hands it the context; before that, reads give the default and writes are dropped.
 */
public class SharedPreferencesHelper {

    /**
     * ManagedConsent sets this to an application context, and a later setContext replaces it.
     */
    private static Context context;

    private SharedPreferencesHelper() {
    }

    public static void setContext(Context context) {
        SharedPreferencesHelper.context = context;
    }

    public static String read(String key, String defaultValue) {
        SharedPreferences prefs = preferences();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static void write(String key, String value) {
        SharedPreferences prefs = preferences();
        if (prefs != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences preferences() {
        return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }
}
