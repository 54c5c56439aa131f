package com.taltator.addapptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.taltator.addapptr.module.Logger;

/**
 * Holds one consent string in memory; subclasses decide in reconfigure how it reaches the
 * networks.
 */
abstract class DetailedConsentImplementation implements AATKit.DetailedConsent {
    private String consentString;

    DetailedConsentImplementation() {
    }
    DetailedConsentImplementation(String consentString) {
        this.consentString = consentString;
    }

    /**
     *
     * @return A consent string compliant to the IAB's Transparency and Consent Framework, or null if none is set.
     */
    String getConsentString() {
        return consentString;
    }

    /**
     * Update the consent string.
     * @param consentString A 'detailed' consent string which will be passed to network modules
     *                             that need it.
     */

    void updateConsentString(String consentString) {
        this.consentString = consentString;
    }

    void saveConsentStringToSharedPreferences(Context context) {
        // Write consent string to internal shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk later. A null
        // string removes the key, so a later read yields null.
        prefs.edit().putString(KEY_CONSENT_STRING, consentString).apply();

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Writing consent string to shared preferences: " + consentString);
        }
    }

    void readConsentStringFromSharedPreferences(Context context) {
        // Read consent string from internal shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Leaves the field null when no string was ever saved, which matches the null contract of
        // getConsentString.
        consentString = prefs.getString(KEY_CONSENT_STRING, null);

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Reading consent string from shared preferences: " + consentString);
        }
    }

    abstract void reconfigure(Context context);

    /**
     * Saved strings are found under this key; renaming it makes earlier saved strings unreadable.
     */
    static final String KEY_CONSENT_STRING = "IABConsent_ConsentString";
}
