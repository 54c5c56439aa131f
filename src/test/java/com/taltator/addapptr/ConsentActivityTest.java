/*
 * Robolectric tests of the consent screen. They cover which purposes and vendors it lists from the
 * bundled, cached and translated vendor lists, and how saving turns the switch states into an IAB
 * consent string that ConsentHelper then reads. They also cover restoring the locale after the
 * screen is recreated and finishing when no vendor list can be loaded. Tests open the screen
 * either as the app does, through ManagedConsent and the intent it starts, or directly, and then
 * wait for the purposes list to become visible. The default shared preferences hold both the
 * cached lists and the stored consent string.
 */
package com.taltator.addapptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.iab.gdpr.consent.VendorConsent;
import com.iab.gdpr.consent.VendorConsentDecoder;
import com.iab.gdpr.consent.VendorConsentEncoder;
import com.iab.gdpr.consent.implementation.v1.VendorConsentBuilder;
import com.taltator.addapptr.module.SharedPreferencesHelper;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import rm.com.android.sdk.RmTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

  private SharedPreferences prefs;
  /**
   * Used both to open the screen and to read back the consent string after saving.
   */
  private final ManagedConsent consent = new ManagedConsent();

  @Before public void setUp() {
    prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // Gives the helper the application context, so that ConsentHelper reads the same preferences
    // these tests write.
    SharedPreferencesHelper.setContext(RuntimeEnvironment.getApplication());
  }


  /** Opens the screen the app's way and waits for its list. */
  private ConsentActivity open() {
    // A plain host activity. showConsentDialog starts ConsentActivity through an intent, which
    // shadowOf captures and the test then launches with that same intent.
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    consent.showConsentDialog(host);
    Intent started = shadowOf(host).getNextStartedActivity();
    return shown(Robolectric.buildActivity(ConsentActivity.class, started).setup().get());
  }

  /** Waits for the screen's list. */
  private static ConsentActivity shown(ConsentActivity activity) {
    ListView list = activity.findViewById(R.id.purposesListView);
    RmTestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE);
    return activity;
  }

  private static View row(ConsentActivity activity, int position) {
    ListView list = activity.findViewById(R.id.purposesListView);
    // Builds each row from the adapter with no view to reuse, so it reflects the adapter's current
    // data rather than what is on screen.
    return list.getAdapter().getView(position, null, list);
  }

  private static List<String> titles(ConsentActivity activity) {
    List<String> titles = new ArrayList<>();
    ListView list = activity.findViewById(R.id.purposesListView);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      titles.add(((TextView) row(activity, i).findViewById(R.id.purposeTitleView)).getText().toString());
    }
    return titles;
  }

  @Test public void opensWithBundledPurposesAllOnAndWithoutDeletedVendor() {
    ConsentActivity activity = open();
    // The progress bar is gone once the list is shown.
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    // With no stored consent, the bundled list shows these three purposes, all switched on, and
    // only these three vendors.
    assertEquals(Arrays.asList("Information storage and access", "Personalisation",
        "Ad selection, delivery, reporting"), titles(activity));
    for (int i = 0; i < 3; i++) {
      assertTrue(((Switch) row(activity, i).findViewById(R.id.purposeSwitch)).isChecked());
    }
    List<String> vendors = new ArrayList<>();
    for (ConsentActivity.Vendor vendor : activity.vendors) {
      vendors.add(vendor.name);
    }
    assertEquals(Arrays.asList("Inneractive", "Thirdpresence", "Vungle"), vendors);
  }

  @Test public void cachedVendorListWinsOverBundledOne() {
    // A cached vendor list in preferences is used instead of the bundled one, so the screen shows
    // only its single purpose.
    prefs.edit().putString("aatkit_vendorlist_json", "{\"vendorListVersion\":9,\"purposes\":[{\"id\":1,"
        + "\"name\":\"Cached purpose\",\"description\":\"d\"}],\"vendors\":[]}").commit();
    assertEquals(Arrays.asList("Cached purpose"), titles(open()));
  }

  private List<String> openInGermanWithCachedTranslations(String cachedLanguage) {
    // Sets the device locale to German for the screen opened next.
    RuntimeEnvironment.setQualifiers("de");
    // The cached translation of purpose 2 carries a language tag. It is used only when the tag
    // matches the locale's language.
    prefs.edit().putString("aatkit_translated_purposes_json", "{\"vendorListVersion\":7,\"purposes\":[{\"id\":2,"
        + "\"name\":\"Personalisierung\",\"description\":\"d\"}]}")
        .putString("aatkit_translated_purposes_language", cachedLanguage).commit();
    return titles(open());
  }

  @Test public void cachedTranslationsOfTheLocaleLanguageAreShown() {
    // Position 1 is purpose 2, so it shows the German name when the cached tag is "de".
    assertEquals("Personalisierung", openInGermanWithCachedTranslations("de").get(1));
  }

  @Test public void cachedTranslationsOfAnotherLanguageAreNotUsed() {
    // With the cached tag "fr", the English name from the bundled list is kept.
    assertEquals("Personalisation", openInGermanWithCachedTranslations("fr").get(1));
  }

  @Test public void savingStoresTheConsentStringThatConsentHelperReports() {
    ConsentActivity activity = open();
    ((Switch) row(activity, 1).findViewById(R.id.purposeSwitch)).setChecked(false);
    activity.findViewById(R.id.saveConsentSettingsButton).performClick();

    assertTrue(activity.isFinishing());
    String stored = prefs.getString("IABConsent_ConsentString", null);
    // The stored string, the one ManagedConsent reports and the one ConsentHelper reads are all
    // the same.
    assertEquals(consent.getConsentString(), stored);
    assertEquals(stored, ConsentHelper.getConsentString());
    assertTrue(ConsentHelper.isConsentRequired());
    VendorConsent decoded = VendorConsentDecoder.fromBase64String(stored);
    assertEquals(new HashSet<>(Arrays.asList(1, 3)), decoded.getAllowedPurposeIds());
    // Vungle still counts as obtained even with purpose 2 off.
    assertEquals(AATKit.Consent.OBTAINED, ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE));
  }

  @Test public void savingWithoutCloseListenerStillStoresTheConsentString() {
    // The close listener is static, so setting it to null clears any left over from another test.
    // Saving still stores consent and finishes the screen.
    ConsentActivity.setOnCloseListener(null);
    ConsentActivity activity = shown(Robolectric.buildActivity(ConsentActivity.class).setup().get());
    activity.findViewById(R.id.saveConsentSettingsButton).performClick();

    assertTrue(activity.isFinishing());
    assertTrue(ConsentHelper.isConsentRequired());
  }

  @Test public void aRecreatedScreenRestoresTheDeviceLocaleWhenItFinishes() {
    // The device locale is Japanese. While the screen is open the default language is English, and
    // after the recreated screen finishes it is Japanese again.
    RuntimeEnvironment.setQualifiers("ja");
    ActivityController<ConsentActivity> screen = Robolectric.buildActivity(ConsentActivity.class).setup();
    shown(screen.get());
    assertEquals("en", Locale.getDefault().getLanguage());
    shown(screen.recreate().get()).finish();
    assertEquals("ja", Locale.getDefault().getLanguage());
  }

  @Test public void storedConsentIsPresetAndDetailsListThePurposesVendors() {
    // No consent string is stored yet, so consent is not yet required.
    assertFalse(ConsentHelper.isConsentRequired());
    // A version 1 consent string allowing purposes 1 and 3 and vendors 1 and 3 out of a maximum of
    // 4. The fixed timestamps keep it the same on every run.
    VendorConsent old = new VendorConsentBuilder().withConsentRecordCreatedOn(Instant.ofEpochMilli(1000))
        .withConsentRecordLastUpdatedOn(Instant.ofEpochMilli(1000)).withCmpID(1).withCmpVersion(1)
        .withConsentScreenID(1).withConsentLanguage("EN").withVendorListVersion(7)
        .withAllowedPurposeIds(new HashSet<>(Arrays.asList(1, 3))).withMaxVendorId(4).withVendorEncodingType(0)
        .withBitField(new HashSet<>(Arrays.asList(1, 3))).build();
    prefs.edit().putString("IABConsent_ConsentString", VendorConsentEncoder.toBase64String(old)).commit();
    // The stored string already withholds consent for Vungle.
    assertEquals(AATKit.Consent.WITHHELD, ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE));

    ConsentActivity activity = open();
    // The purpose 2 switch starts off, preset from the stored string.
    assertFalse(((Switch) row(activity, 1).findViewById(R.id.purposeSwitch)).isChecked());
    // The details button of row 2 (purpose 3) opens a dialog listing that purpose's vendors.
    row(activity, 2).findViewById(R.id.purposeDetailsButton).performClick();

    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    ListView vendors = dialog.findViewById(R.id.cmp_list_view);
    ListAdapter adapter = vendors.getAdapter();
    // There are three vendors: the first is switched on, and Vungle, third in the list, is off.
    assertEquals(3, adapter.getCount());
    View vungle = adapter.getView(2, null, vendors);
    assertEquals("Vungle", ((TextView) vungle.findViewById(R.id.vendors_text_view)).getText().toString());
    assertFalse(((Switch) vungle.findViewById(R.id.vendors_switch)).isChecked());
    assertTrue(((Switch) adapter.getView(0, null, vendors).findViewById(R.id.vendors_switch)).isChecked());
  }

  /** Has no bundled assets. */
  public static class WithoutAssets extends ConsentActivity {
    @Override public AssetManager getAssets() {
      return new AssetManager();
    }
  }

  @Test public void vendorListFailingEverySourceFinishes() {
    // With the cache holding invalid JSON and no bundled asset, every source fails and the screen
    // is expected to finish on its own.
    prefs.edit().putString("aatkit_vendorlist_json", "not json").commit();
    ConsentActivity activity = Robolectric.buildActivity(WithoutAssets.class).setup().get();
    RmTestSupport.waitUntil(activity::isFinishing);
  }
}
