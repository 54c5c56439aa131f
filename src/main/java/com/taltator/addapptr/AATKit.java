/*
 * Starts the kit and holds its shared consent types. start begins the one-time advertising id
 * lookup on a background thread, then has the given consent reread its stored string through
 * reconfigure.
 */
package com.taltator.addapptr;

import android.content.Context;

import com.taltator.addapptr.module.AdvertisingIdHelper;

/**
 * The kit's start and its shared types: a network's consent state and the detailed (IAB) consent
 * that the app hands in.
 */
public class AATKit {

    /**
     * The app calls this before any other call of the kit: the stored consent string is read, and
     * the advertising id lookup begins.
     */
    public static void start(Context context, DetailedConsent consent) {
        // The consent passed in must be a DetailedConsentImplementation, such as ManagedConsent,
        // because the next line casts it to call reconfigure.
        AdvertisingIdHelper.fetch(context);
        ((DetailedConsentImplementation) consent).reconfigure(context);
    }

    /**
     * A network's consent as read from the stored consent string. UNKNOWN is the answer for a
     * network the string says nothing about.
     */
    public enum Consent {
        OBTAINED,
        WITHHELD,
        UNKNOWN
    }

    /**
     * A consent that carries an IAB consent string, such as {@link ManagedConsent}.
     */
    public interface DetailedConsent {
    }
}
