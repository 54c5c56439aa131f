/*
 * Helpers for the ad adapter tests. Recorder logs each listener callback as a string in call
 * order, so a test can compare the whole sequence at once, and withRecorder attaches it and
 * returns the same ad. The consent helpers build an IAB version 1 consent string and write it into
 * the default shared preferences, where the consent helper reads it.
 */
package com.taltator.addapptr.ad;


import android.preference.PreferenceManager;

import com.iab.gdpr.consent.VendorConsentEncoder;
import com.iab.gdpr.consent.implementation.v1.VendorConsentBuilder;
import com.taltator.addapptr.module.SharedPreferencesHelper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Shared by the adapter tests: a listener that records, stored consent, waiting on the main looper. */
final class AdTestSupport {

  private AdTestSupport() {
  }

  static class Recorder implements Ad.Listener {
    /**
     * Events are kept in arrival order. Failures carry their reason, as in "failed: " followed by
     * the reason text.
     */
    final List<String> events = new ArrayList<>();

    @Override public void onAdLoaded(Ad ad) {
      events.add("loaded");
    }

    @Override public void onAdFailedToLoad(Ad ad, String reason) {
      events.add("failed: " + reason);
    }

    @Override public void onAdClicked(Ad ad) {
      events.add("clicked");
    }

    @Override public void onAdShown(Ad ad) {
      events.add("shown");
    }

    @Override public void onUserEarnedIncentive(Ad ad) {
      events.add("incentive");
    }
  }

  static <T extends Ad> T withRecorder(T ad, Recorder recorder) {
    // Returns the same instance typed as T, so the caller keeps the ad's own subtype.
    ad.setListener(recorder);
    return ad;
  }

  /** Lets the consent helper read this test's preferences, with a stored string allowing only these vendors. */
  static void storeConsent(Integer... allowedVendorIds) {
    // Allows all three purposes, 1 to 3, and only the given vendors. Passing no ids allows no
    // vendor.
    storeConsentWithPurposes(Arrays.asList(1, 2, 3), allowedVendorIds);
  }

  static void storeConsentWithPurposes(List<Integer> allowedPurposeIds, Integer... allowedVendorIds) {
    // The context is set first, so that the consent helper reads the same preferences this string
    // is written to.
    SharedPreferencesHelper.setContext(RuntimeEnvironment.getApplication());
    // Fixed timestamps, CMP fields and vendor list version 7 keep the encoded string the same
    // between runs. maxVendorId 4 with encoding type 0 (a bit field) covers vendor ids 1 to 4.
    String consent = VendorConsentEncoder.toBase64String(new VendorConsentBuilder()
        .withConsentRecordCreatedOn(Instant.ofEpochMilli(1000)).withConsentRecordLastUpdatedOn(Instant.ofEpochMilli(1000))
        .withCmpID(1).withCmpVersion(1).withConsentScreenID(1).withConsentLanguage("EN").withVendorListVersion(7)
        .withAllowedPurposeIds(new HashSet<>(allowedPurposeIds)).withMaxVendorId(4).withVendorEncodingType(0)
        .withBitField(new HashSet<>(Arrays.asList(allowedVendorIds))).build());
    // commit writes synchronously, so the string can be read straight away.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("IABConsent_ConsentString", consent).commit();
  }

}
