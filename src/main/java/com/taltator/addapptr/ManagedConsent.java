/*
 * Runs the kit's consent screen and persists its answer. showConsentDialog registers a close
 * listener on ConsentActivity before starting it, and that listener stores the returned string.
 * reconfigure, called from AATKit.start, reloads the stored string at startup.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltator.addapptr.module.SharedPreferencesHelper;

/**
 * The consent that the app manages through the kit's own consent screen ({@link ConsentActivity}).
 * The string returned by the screen is kept here and in the shared preferences, where
 * {@link ConsentHelper} reads it.
 */
public class ManagedConsent extends DetailedConsentImplementation {

    /**
     * The languages the consent screen is offered in.
     */
    public enum Language {
        /**
         * Each constant carries its two-letter ISO 639-1 language code.
         */
        ENGLISH("en"),
        GERMAN("de"),
        FRENCH("fr"),
        SPANISH("es"),
        ITALIAN("it"),
        DUTCH("nl"),
        POLISH("pl"),
        PORTUGUESE("pt");

        private final String languageCode;

        Language(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getLanguageCode() {
            return languageCode;
        }
    }

    public ManagedConsent() {
    }

    /**
     * Opens the consent screen. The string it returns on save is stored as this consent.
     */
    public void showConsentDialog(Activity activity) {
        final Context context = activity.getApplicationContext();
        // The helper gets the application context rather than the activity, so its static field
        // does not keep the activity alive after the activity closes.
        SharedPreferencesHelper.setContext(context);
        // The listener is a static slot on ConsentActivity and is set before the screen starts, so
        // it is in place when the user saves.
        ConsentActivity.setOnCloseListener(new ConsentActivity.OnCloseListener() {
            @Override
            public void onClosed(String consents, String purposeIDs, String vendorsIDs) {
                updateConsentString(consents);
                saveConsentStringToSharedPreferences(context);
            }
        });
        activity.startActivity(new Intent(activity, ConsentActivity.class));
    }

    @Override
    void reconfigure(Context context) {
        SharedPreferencesHelper.setContext(context.getApplicationContext());
        readConsentStringFromSharedPreferences(context);
    }
}
