/*
 * Decides each network's consent from the IAB string kept in the shared preferences.
 * getConsentForNetwork reads the string through SharedPreferencesHelper and decodes it with the
 * IAB library. It then checks the network's vendor id and ANDs in each purpose that network needs.
 * A decoding failure is logged and becomes UNKNOWN. Every answer depends on
 * SharedPreferencesHelper having a context; without one, the string reads as null.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.iab.gdpr.consent.VendorConsent;
import com.iab.gdpr.consent.VendorConsentDecoder;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.SharedPreferencesHelper;

/**
 * Answers consent questions from the consent string stored under
 * {@link DetailedConsentImplementation#KEY_CONSENT_STRING}. No stored string means consent is not
 * required.
 */
public class ConsentHelper {

    private ConsentHelper() {
    }

    public static String getConsentString() {
        return SharedPreferencesHelper.read(DetailedConsentImplementation.KEY_CONSENT_STRING, null);
    }

    public static boolean isConsentRequired() {
        return getConsentString() != null;
    }

    /**
     * A network's consent is obtained when the string allows its vendor and each purpose that the
     * vendor needs, withheld when it does not, and unknown when the network has no vendor id or the
     * string cannot be read.
     */
    public static AATKit.Consent getConsentForNetwork(AdNetwork network) {
        String consentString = getConsentString();
        int vendorId = vendorIdOf(network);
        // A vendor id of 0 comes only from the default branch of vendorIdOf. A network added to
        // AdNetwork without an id there therefore always reads as UNKNOWN.
        if (consentString == null || vendorId <= 0) {
            return AATKit.Consent.UNKNOWN;
        }
        try {
            VendorConsent consent = VendorConsentDecoder.fromBase64String(consentString);
            boolean allowed = consent.isVendorAllowed(vendorId);
            // Each purpose must also be allowed. For THIRDPRESENCE, vendor 3 and purposes 1, 2 and
            // 3 must all be set, and one missing purpose makes the result WITHHELD.
            for (int purposeId : purposeIdsOf(network)) {
                allowed &= consent.isPurposeAllowed(purposeId);
            }
            return allowed ? AATKit.Consent.OBTAINED : AATKit.Consent.WITHHELD;
        } catch (RuntimeException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(ConsentHelper.class, "Cannot read the stored consent string.", e);
            }
            return AATKit.Consent.UNKNOWN;
        }
    }

    /**
     * The network's vendor id, as in the bundled assets/vendorlist.json.
     */
    private static int vendorIdOf(AdNetwork network) {
        switch (network) {
            case INNERACTIVE:
                return 1;
            case THIRDPRESENCE:
                return 3;
            case VUNGLE:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * The purposes that the network's vendor needs, as in the bundled assets/vendorlist.json.
     */
    private static int[] purposeIdsOf(AdNetwork network) {
        switch (network) {
            case THIRDPRESENCE:
                return new int[] {1, 2, 3};
            default:
                // Inneractive and Vungle
                return new int[] {1, 3};
        }
    }
}
