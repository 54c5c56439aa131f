/*
 * Shows a consent screen where the user switches data-use purposes on or off, along with the
 * vendors behind each purpose, and encodes the result as a base64 vendor consent string. Before
 * its context attaches, the screen picks a language. It then downloads the vendor list, falling
 * back to a stored copy and then to a bundled asset. It may overlay translated purpose texts,
 * applies any earlier consent string, and only then shows the list. The purposes and vendors lists
 * are shared state: parsing fills them, the adapters' switches change their enabled flags, and the
 * save handler reads those flags to build the new string. The close listener and the offered
 * languages are static and are set through the static setters before launch.
 */
package com.taltator.addapptr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.iab.gdpr.GdprConstants;
import com.iab.gdpr.consent.VendorConsent;
import com.iab.gdpr.consent.VendorConsentDecoder;
import com.iab.gdpr.consent.VendorConsentEncoder;
import com.iab.gdpr.consent.implementation.v1.VendorConsentBuilder;
import com.taltator.addapptr.http.GetRequest;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentActivity extends Activity {

  /**
   * Receives the result of a save. It is set to null after a save and also when no vendor list
   * source parses, so each launch needs it set again.
   */
  private static OnCloseListener listener;
  /**
   * Read by selectLanguage while the selectedLanguage field is initialized, so it only takes
   * effect if set before the activity is constructed. If it is null or empty, every
   * ManagedConsent.Language is offered; finish resets it to null.
   */
  private static List<ManagedConsent.Language> userSetSupportedLanguages;
  private static final String VENDORLIST_URL = "https://vendorlist.consensu.org/vendorlist.json";
  /**
   * Takes the vendor list version and the lowercase language code, formatted with Locale.US. For
   * example, version 150 and "de" produce a path ending in "v-150/purposes-de.json".
   */
  private static final String TRANSLATED_PURPOSES_URL_FORMAT = "https://vendorlist.consensu.org/v-%d/purposes-%s.json";
  private static final String VENDORLIST_PREFERENCES_KEY = "aatkit_vendorlist_json";
  private static final String TRANSLATED_PURPOSES_PREFERENCES_KEY = "aatkit_translated_purposes_json";
  private static final String TRANSLATED_PURPOSES_LANGUAGE_PREFERENCES_KEY = "aatkit_translated_purposes_language";
  /**
   * Passed as both timeout arguments of each GetRequest this screen starts.
   */
  private static final int CONNECTION_TIMEOUT = 2000;
  /**
   * This value and the next two are written unchanged into every consent string built in
   * onSaveConsentSettingsButtonClick.
   */
  private static final int cmpId = 127;
  private static final int cmpVersion = 4;
  private static final int consentScreenID = 1;
  final List<Purpose> purposes = new ArrayList<>();
  final List<Vendor> vendors = new ArrayList<>();
  /**
   * Initialized during construction, which is before attachBaseContext runs and reads it.
   */
  String selectedLanguage = selectLanguage();
  /**
   * Highest id among the vendors that were kept. It sets the length of the vendor bitfield and of
   * the vendor bit string passed to the listener.
   */
  private int maxVendorId;
  /**
   * Epoch milliseconds taken from the earlier consent string. Zero means there was none or it
   * failed to decode, and the save handler then uses the current time.
   */
  private long consentCreatedOn;
  /**
   * Set by parseVendorsJSON. It is used to build the translation URL and to reject translations
   * made for another version.
   */
  private int vendorListVersion;
  /**
   * Stays "EN" unless translated purposes parse. It then becomes the uppercase selected language,
   * e.g. "DE", even though the screen's resources may already be in that language either way.
   */
  private String consentLanguage = "EN";
  private static Locale originalLocale;

  static void setOnCloseListener(OnCloseListener listener) {
    ConsentActivity.listener = listener;
  }

  public static void setUserSetSupportedLanguages(List<ManagedConsent.Language> userSetSupportedLanguages) {
    ConsentActivity.userSetSupportedLanguages = userSetSupportedLanguages;
  }

  @Override
  protected void attachBaseContext(Context newBase) {

    // This changes the process-wide default locale so the screen's resources load in the chosen
    // language. originalLocale stays null when nothing was changed, and finish only restores the
    // locale when it is set. It is static, so an instance recreated after the switch, which finds
    // nothing to change, still restores it; finish clears it.
    if (!selectedLanguage.equals(Locale.getDefault().getLanguage().toLowerCase())) {
      originalLocale = Locale.getDefault();
      Locale locale = new Locale(selectedLanguage);
      Locale.setDefault(locale);

      Resources res = newBase.getResources();
      // The configuration is copied so that, on the newer path, the base resources keep their own
      // configuration.
      Configuration config = new Configuration(res.getConfiguration());

      // On API 17 and later, the locale goes into a new configuration context that replaces
      // newBase. Older versions change the shared Resources configuration in place, which is why
      // finish only rolls back the configuration on those versions.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        config.setLocale(locale);
        newBase = newBase.createConfigurationContext(config);
      } else {
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
      }
    }
    super.attachBaseContext(newBase);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
    }
    setTitle(R.string.consent_label);
    setContentView(R.layout.activity_consent);

    // Both callbacks lead into the same waterfall. The error path passes null, so the server step
    // fails at once and the cached copy is tried next.
    new GetRequest(VENDORLIST_URL, null, new GetRequest.GetRequestListener() {
      @Override
      public void onGetRequestResponse(String result) {
        if (Logger.isLoggable(Log.VERBOSE)) {
          Logger.v(ConsentActivity.this, "Downloaded latest vendorlist JSON.");
        }
        processVendorlistAndTranslationsJsonWaterfall(result);
      }

      @Override
      public void onGetRequestError() {
        if (Logger.isLoggable(Log.VERBOSE)) {
          Logger.v(ConsentActivity.this, "Failed to download latest vendorlist JSON.");
        }
        processVendorlistAndTranslationsJsonWaterfall(null);
      }
    }, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
  }

  /**
   * Tries the server text, then the cached copy, then the bundled asset, stopping at the first
   * that parses. A successful parse writes its JSON to the cache, so even the bundled copy becomes
   * the next cached source. If every source fails, the listener is dropped and the screen finishes
   * without reporting a result.
   */
  final void processVendorlistAndTranslationsJsonWaterfall(String jsonString) {

    boolean success = parseVendorsJSON(jsonString, "server");

    if (!success) {
      success = parseVendorsJSON(SharedPreferencesHelper.read(VENDORLIST_PREFERENCES_KEY, null), "cache");
    }

    if (!success) {
      success = parseVendorsJSON(getBundledVendorsJson(), "AATKit bundle");
    }

    if (!success) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.e(this, "All sources of vendorlist.json failed to parse.");
      }
      listener = null;
      finish();
      return;
    }

    // English purpose texts come from the vendor list itself, so no translation request is made.
    if (!selectedLanguage.equals("en")) {

      String url = String.format(Locale.US, TRANSLATED_PURPOSES_URL_FORMAT, vendorListVersion, selectedLanguage);

      new GetRequest(url, null, new GetRequest.GetRequestListener() {
        @Override
        public void onGetRequestResponse(String result) {
          if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(ConsentActivity.this, "Downloaded latest translated purposes JSON for language " + selectedLanguage);
          }
          // When the server copy fails, the cached translation is only used if it was stored for
          // the same language. parseTranslatedPurposes also rejects it if its version differs. The
          // list is shown whatever the outcome.
          if (!parseTranslatedPurposes(result, "server")) {
            String purposesJSON = SharedPreferencesHelper.read(TRANSLATED_PURPOSES_PREFERENCES_KEY, null);
            if (selectedLanguage.equals(SharedPreferencesHelper.read(TRANSLATED_PURPOSES_LANGUAGE_PREFERENCES_KEY, null))) {
              parseTranslatedPurposes(purposesJSON, "cache");
            }
          }
          parseOldConsentStringAndPresentList();
        }

        @Override
        public void onGetRequestError() {
          if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(ConsentActivity.this, "Failed to download latest translated purposes JSON for language " + selectedLanguage);
          }
          // The cached translation is used only if its stored language matches; otherwise the
          // reason it was skipped is logged.
          String purposesJSON = SharedPreferencesHelper.read(TRANSLATED_PURPOSES_PREFERENCES_KEY, null);
          String languageCode = SharedPreferencesHelper.read(TRANSLATED_PURPOSES_LANGUAGE_PREFERENCES_KEY, null);
          if (languageCode != null) {
            if (selectedLanguage.equals(languageCode)) {
              parseTranslatedPurposes(purposesJSON, "cache");
            } else {
              if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(ConsentActivity.this, "Failed to parse cached translated purposes for language " + selectedLanguage
                    + ". Cached translations are for different language (" + languageCode + ").");
              }
            }
          } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
              Logger.v(ConsentActivity.this, "No cached translated purposes available.");
            }
          }
          parseOldConsentStringAndPresentList();
        }
      }, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
    } else {
      parseOldConsentStringAndPresentList();
    }
  }

  /**
   * Walks the device locales in preference order and returns the first one whose language matches
   * an offered language, so the device order wins over the enum order. For example, device locales
   * [fr, de] with both offered give "fr". If nothing matches it returns "en", even when "en" is
   * not in the user-set list.
   */
  private String selectLanguage() {
    String defaultCode = "en";
    ManagedConsent.Language[] availableLanguages;
    if (userSetSupportedLanguages != null && !userSetSupportedLanguages.isEmpty()) {
      availableLanguages = userSetSupportedLanguages.toArray(new ManagedConsent.Language[0]);
    } else {
      availableLanguages = ManagedConsent.Language.values();
    }
    // check the device API version
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      // Reads the system configuration rather than this activity's, so a locale switched in
      // attachBaseContext does not affect the choice on these versions.
      LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
      for (int i = 0; i < locales.size(); i++) {
        String language = locales.get(i).getLanguage().toLowerCase();
        // get the list of languages the user has and check if any of them matches the supported languages
        for (ManagedConsent.Language availableLanguage : availableLanguages) {
          if (availableLanguage.getLanguageCode().equals(language)) {
            return availableLanguage.getLanguageCode();
          }
        }
      }
    } else {
      // if device API is older than N
      String language = Locale.getDefault().getLanguage().toLowerCase();
      for (ManagedConsent.Language availableLanguage : availableLanguages) {
        if (availableLanguage.getLanguageCode().equals(language)) {
          return availableLanguage.getLanguageCode();
        }
      }
    }
    return defaultCode;
  }

  /**
   * Must run after the vendor list is parsed, so that the earlier string's flags land on the
   * parsed purposes and vendors. Without a stored string every entry stays enabled, as
   * constructed.
   */
  final void parseOldConsentStringAndPresentList() {

    String oldConsent = ConsentHelper.getConsentString();
    if (oldConsent != null) {
      parseAvailableConsentString(oldConsent);
    }

    fillPurposesListView();
  }

  /**
   * Lines are joined without their line breaks, which JSON does not need between tokens. An
   * IOException returns null, which parseVendorsJSON treats as a failed source.
   */
  private String getBundledVendorsJson() {
    String vendorjsonString = null;
    try (InputStream is = getAssets().open("vendorlist.json");
         BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
      String line;
      StringBuilder stringBuilder = new StringBuilder();
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
      }
      vendorjsonString = stringBuilder.toString();
    } catch (IOException ignored) {
    }
    return vendorjsonString;
  }

  /**
   * Appends to purposes and vendors, skipping null entries and vendors whose deletedDate has
   * already passed. A deletedDate that cannot be parsed is logged and the vendor is kept. A
   * missing required key throws JSONException, which fails this source as a whole.
   */
  private boolean parseVendorsJSON(String jsonString, String source) {

    if (jsonString == null) {
      if (Logger.isLoggable(Log.VERBOSE)) {
        Logger.v(this, "Failed to parse vendorlist JSON from " + source + ", it is null.");
      }
      return false;
    }

    try {

      JSONObject topLevel = new JSONObject(jsonString);
      vendorListVersion = topLevel.getInt("vendorListVersion");

      JSONArray purposesArray = topLevel.getJSONArray("purposes");
      JSONArray vendorsArray = topLevel.getJSONArray("vendors");

      for (int i = 0; i < purposesArray.length(); ++i) {
        if (!purposesArray.isNull(i)) {
          JSONObject purposeJSON = purposesArray.getJSONObject(i);
          Purpose purpose = new Purpose(purposeJSON.getInt("id"), purposeJSON.getString("name"), purposeJSON.getString("description"));
          purposes.add(purpose);
        }
      }
      for (int i = 0; i < vendorsArray.length(); ++i) {
        if (!vendorsArray.isNull(i)) {
          JSONObject vendorJSON = vendorsArray.getJSONObject(i);
          int vendorId = vendorJSON.getInt("id");
          String vendorName = vendorJSON.getString("name");

          // skip deleted vendors
          String deletedDate = vendorJSON.optString("deletedDate", null);
          // The deletedDate is read as UTC. A date still in the future keeps the vendor, so it
          // drops out only once that moment has passed.
          if (deletedDate != null) {
            try {
              SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
              // The "Zulu" id resolves to UTC, matching the literal 'Z' in the pattern.
              format.setTimeZone(TimeZone.getTimeZone("Zulu"));
              Date deletedDateParsed = format.parse(deletedDate);
              if (new Date().after(deletedDateParsed)) {
                if (Logger.isLoggable(Log.VERBOSE)) {
                  Logger.v(this, "Vendor " + vendorName + " is deleted.");
                }
                continue;
              }
            } catch (ParseException e) {
              if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to parse deletedDate for vendor", e);
              }
            }
          }

          Vendor vendor = new Vendor(vendorId, vendorName, vendorJSON.getJSONArray("purposeIds"));
          vendors.add(vendor);
          // Only kept vendors count, so a deleted vendor with the highest id does not lengthen the
          // bitfield.
          if (vendorId > maxVendorId) {
            // track the highest vendor id
            maxVendorId = vendorId;
          }
        }
      }

      //sort the vendors alphabetically.
      Collections.sort(vendors);

      // Stores the raw text rather than a re-serialized form, so the next cache read parses
      // exactly what succeeded here. The vendors were just sorted by name case-insensitively,
      // which sets their order in the details dialogs.
      SharedPreferencesHelper.write(VENDORLIST_PREFERENCES_KEY, jsonString);
      if (Logger.isLoggable(Log.VERBOSE)) {
        Logger.v(this, "Successfully parsed vendorlist JSON from " + source + ", version: " + vendorListVersion);
      }
      return true;

    } catch (JSONException e) {
      // What a failed parse added is dropped, so the next source starts from empty lists.
      purposes.clear();
      vendors.clear();
      maxVendorId = 0;
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.e(this, "Failed to parse vendorlist JSON from " + source, e);
      }
      return false;
    }
  }

  /**
   * Overwrites the name and description only of purposes whose id matches. Unmatched ids are
   * ignored, and purposes with no translation keep their English text. On success it caches the
   * JSON together with its language and switches consentLanguage.
   */
  final boolean parseTranslatedPurposes(String jsonString, String source) {

    if (jsonString == null) {
      if (Logger.isLoggable(Log.VERBOSE)) {
        Logger.v(this, "Failed to parse translated purposes JSON from " + source + " for language " + selectedLanguage + ", it is null.");
      }
      return false;
    }

    try {

      JSONObject topLevel = new JSONObject(jsonString);
      // Guards against translations made for another vendor list version. For example, a cached
      // version 149 against list version 150 returns false and the English texts stay.
      if (topLevel.getInt("vendorListVersion") != this.vendorListVersion) {
        if (Logger.isLoggable(Log.VERBOSE)) {
          Logger.v(this, "Failed to parse translated purposes JSON from " + source + " for language " + selectedLanguage + ", version does not match vendorlist version.");
        }
        return false;
      }
      JSONArray purposesArray = topLevel.getJSONArray("purposes");

      for (int i = 0; i < purposesArray.length(); ++i) {
        if (!purposesArray.isNull(i)) {
          JSONObject purposeJSON = purposesArray.getJSONObject(i);
          int purposeId = purposeJSON.getInt("id");
          for (Purpose purpose : purposes) {
            if (purpose.id == purposeId) {
              purpose.name = purposeJSON.getString("name");
              purpose.description = purposeJSON.getString("description");
              break;
            }
          }
        }
      }

      SharedPreferencesHelper.write(TRANSLATED_PURPOSES_PREFERENCES_KEY, jsonString);
      SharedPreferencesHelper.write(TRANSLATED_PURPOSES_LANGUAGE_PREFERENCES_KEY, selectedLanguage);
      this.consentLanguage = selectedLanguage.toUpperCase();
      if (Logger.isLoggable(Log.VERBOSE)) {
        Logger.v(this, "Successfully parsed translated purposes JSON from " + source + ", language: " + selectedLanguage);
      }
      return true;

    } catch (JSONException e) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.e(this, "Failed to parse translated purposes JSON from " + source + " for language " + selectedLanguage, e);
      }
      return false;
    }
  }

  /**
   * Purpose flags come straight from the earlier string. Vendors whose id is above that string's
   * maxVendorId keep the default of enabled, so a vendor 612 added after a string with max 500
   * starts allowed. Any exception is logged, leaving the remaining flags and consentCreatedOn as
   * they were.
   */
  private void parseAvailableConsentString(String oldConsent) {
    try {
      VendorConsent consents = VendorConsentDecoder.fromBase64String(oldConsent);

      for (Purpose purpose : purposes) {
        purpose.enabled = consents.isPurposeAllowed(purpose.id);
      }
      for (Vendor vendor : vendors) {
        if (vendor.id <= consents.getMaxVendorId()) {
          vendor.enabled = consents.isVendorAllowed(vendor.id);
        }
      }
      consentCreatedOn = consents.getConsentRecordCreated().toEpochMilli();
    } catch (Exception e) {
      if (Logger.isLoggable(Log.ERROR)) {
        Logger.e(this, "Error parsing old consent string.", e);
      }
    }
  }

  private void fillPurposesListView() {
    // Posted to the UI thread so that it can be called from the request callbacks, whatever thread
    // they run on.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        ListView listView = findViewById(R.id.purposesListView);
        // The adapter is backed by the purposes list itself, so its switches change the same
        // objects the save handler reads.
        listView.setAdapter(new PurposesListAdapter(ConsentActivity.this));
        listView.setVisibility(View.VISIBLE);

        findViewById(R.id.saveConsentSettingsButton).setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Builds the consent string from the current flags. The creation time is kept from the earlier
   * string, and the last-updated time is set to now.
   */
  public void onSaveConsentSettingsButtonClick(@SuppressWarnings("UnusedParameters") View view) {

    // produce new consent string

    long now = System.currentTimeMillis();
    // With no usable earlier string the value is 0, so a first consent gets equal created and
    // updated times.
    if (consentCreatedOn <= 0) {
      consentCreatedOn = now;
    }

    Set<Integer> purposeIds = new HashSet<>();
    for (Purpose purpose : purposes) {
      if (purpose.enabled) {
        purposeIds.add(purpose.id);
      }
    }

    Set<Integer> allowedVendorIds = new HashSet<>();
    for (Vendor vendor : vendors) {
      if (vendor.enabled) {
        allowedVendorIds.add(vendor.id);
      }
    }

    // Vendor encoding type 0 selects the bitfield encoding of the consent string format. It holds
    // one bit per vendor id up to maxVendorId.
    VendorConsent newConsent = new VendorConsentBuilder()
        .withConsentRecordCreatedOn(Instant.ofEpochMilli(consentCreatedOn))
        .withConsentRecordLastUpdatedOn(Instant.ofEpochMilli(now))
        .withCmpID(cmpId)
        .withCmpVersion(cmpVersion)
        .withConsentScreenID(consentScreenID)
        .withConsentLanguage(consentLanguage)
        .withVendorListVersion(vendorListVersion)
        .withAllowedPurposeIds(purposeIds)
        .withMaxVendorId(maxVendorId)
        .withVendorEncodingType(0)
        .withBitField(allowedVendorIds)
        .build();

    // Expands the encoded bytes into a string of '0' and '1' characters, so that the purpose and
    // vendor bit ranges can be cut out by bit offset.
    StringBuilder binary = convertByteArrayToBinary(newConsent.toByteArray());

    // Purpose bits lie between the purposes offset and the max-vendor-id offset. Vendor bits start
    // at the bitfield offset, one per id from 1 to maxVendorId; for example, maxVendorId 3 with
    // vendors 1 and 3 allowed gives "101".
    String purposeIdsString = binary.substring(GdprConstants.PURPOSES_OFFSET, GdprConstants.MAX_VENDOR_ID_OFFSET);
    String vendorIdsString = binary.substring(GdprConstants.VENDOR_BITFIELD_OFFSET, GdprConstants.VENDOR_BITFIELD_OFFSET + maxVendorId);

    String newConsentString = VendorConsentEncoder.toBase64String(newConsent);
    if (Logger.isLoggable(Log.VERBOSE)) {
      Logger.v(this, "Prepared consent string: \n" + newConsentString);
    }

    // The listener is static and is cleared after use, so each new launch needs setOnCloseListener
    // called again. Without one, e.g. after the process was restarted, the string is stored where
    // the listener stores it.
    finish();
    if (listener != null) {
      listener.onClosed(newConsentString, purposeIdsString, vendorIdsString);
    } else {
      // With no listener, the string is written under
      // DetailedConsentImplementation.KEY_CONSENT_STRING in the default shared preferences.
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString(DetailedConsentImplementation.KEY_CONSENT_STRING, newConsentString).apply();
    }
    listener = null;
  }

  /**
   * Writes each byte most significant bit first. val is an int, so sign extension only sets bits
   * above bit 7, and only bit 7 is tested before each shift. For example, byte 5 gives "00000101"
   * and byte -128 gives "10000000".
   */
  private StringBuilder convertByteArrayToBinary(byte[] bytes) {
    StringBuilder binary = new StringBuilder();
    for (byte b : bytes) {
      int val = b;
      for (int i = 0; i < 8; i++) {
        binary.append(((val & 128) == 0) ? 0 : 1);
        val <<= 1;
      }
    }
    return binary;
  }

  /**
   * Back presses are swallowed, so the back key cannot close this screen; saving closes it.
   */
  @Override
  public void onBackPressed() {
    // do nothing
  }

  /**
   * Restores the default locale saved in attachBaseContext. Only versions below API 17 also roll
   * back the Resources configuration, because only they changed it in place. Clearing the language
   * list makes a later launch without the setter offer every language.
   */
  @Override
  public void finish() {
    if (originalLocale != null) {
      Locale.setDefault(originalLocale);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = originalLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
      }
      originalLocale = null;
    }
    userSetSupportedLanguages = null;
    super.finish();
  }

  /**
   * Receives the base64 consent string, the purpose bit string and the vendor bit string cut out
   * in the save handler.
   */
  interface OnCloseListener extends Serializable {
    void onClosed(String consents, String purposeIDs, String vendorsIDs);
  }

  /**
   * enabled starts true, so with no earlier consent every purpose starts allowed. name and
   * description are not final so that parseTranslatedPurposes can replace them.
   */
  class Purpose {

    final int id;
    boolean enabled;
    String name;
    String description;

    Purpose(int id, String name, String description) {
      this.enabled = true;
      this.id = id;
      this.name = name;
      this.description = description;
    }
  }

  /**
   * Shares the activity's purposes list. detailsDialog holds the open details dialog and is
   * cleared when that dialog is cancelled.
   */
  class PurposesListAdapter extends ArrayAdapter<Purpose> {

    final Activity activity;
    AlertDialog detailsDialog;

    PurposesListAdapter(Activity activity) {
      // The resource id is not used, because getView inflates its own row layout.
      super(activity, -1, purposes);
      this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      final Purpose purpose = getItem(position);
      if (purpose == null) {
        Logger.e(this, "Purpose is null!");
        convertView = new View(getContext());
      } else {

        if (convertView == null) {
          LayoutInflater inflater = ConsentActivity.this.getLayoutInflater();
          convertView = inflater.inflate(R.layout.purpose_view, parent, false);
        }

        TextView titleView = convertView.findViewById(R.id.purposeTitleView);

        Switch purposeSwitch = convertView.findViewById(R.id.purposeSwitch);
        TextView descriptionView = convertView.findViewById(R.id.purposeDescriptionView);
        Button detailsButton = convertView.findViewById(R.id.purposeDetailsButton);

        titleView.setText(purpose.name);
        // The old listener is removed before setChecked. Otherwise a recycled row would fire the
        // previous purpose's listener and overwrite that purpose's flag with this one's value.
        purposeSwitch.setOnCheckedChangeListener(null);
        purposeSwitch.setChecked(purpose.enabled);
        descriptionView.setText(purpose.description);
        purposeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            purpose.enabled = isChecked;
          }
        });
        detailsButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showDetailsDialog(activity, purpose.id);
          }
        });
      }
      return convertView;
    }

    /**
     * Lists only the vendors whose purposeIds contain the given id, in the name order of vendors.
     * Switches there change the same Vendor objects the save handler reads. The OK button cancels
     * the dialog, which runs the cancel listener that clears detailsDialog.
     */
    final void showDetailsDialog(Activity activity, int id) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      //get dialog's layout
      View view = ConsentActivity.this.getLayoutInflater().inflate(R.layout.cmp_details_dialog, null);
      //filter vendors by purpose id
      List<Vendor> vendorsByPurpose = new ArrayList<>();
      for (Vendor vendor : vendors) {
        if (vendor.purposeIds.contains(id)) {
          vendorsByPurpose.add(vendor);
        }
      }
      //create a list view of filtered vendors
      ListAdapter adapter = new VendorsListAdapter(activity, vendorsByPurpose);
      ((ListView) view.findViewById(R.id.cmp_list_view)).setAdapter(adapter);
      //set the view
      builder.setView(view);
      builder.setTitle(ConsentActivity.this.getString(R.string.purpose_details_button_label))
          .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });
      detailsDialog = builder.create();
      detailsDialog.setCancelable(true);
      detailsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          detailsDialog = null;
        }
      });
      detailsDialog.show();
    }
  }

  /**
   * Null purpose ids are skipped and duplicates collapse in the set. enabled starts true, as for
   * purposes.
   */
  class Vendor implements Comparable<Vendor> {

    final int id;
    final String name;
    final Set<Integer> purposeIds;
    boolean enabled;

    Vendor(int id, String name, JSONArray purposeIds) throws JSONException {
      this.purposeIds = new HashSet<>();
      this.enabled = true;
      this.id = id;
      this.name = name;
      for (int i = 0; i < purposeIds.length(); ++i) {
        if (!purposeIds.isNull(i)) {
          this.purposeIds.add(purposeIds.getInt(i));
        }
      }
    }

    @Override
    public int compareTo(Vendor o) {
      // Names that differ only in case compare as equal, e.g. "acme" and "Acme". Collections.sort
      // is stable, so such vendors keep their list order.
      return this.name.compareToIgnoreCase(o.name);
    }
  }

  class VendorsListAdapter extends ArrayAdapter<Vendor> {

    /**
     * The list passed in is a filtered list, but its elements are the activity's shared Vendor
     * objects.
     */
    VendorsListAdapter(Context context, List<Vendor> vendors) {
      super(context, -1, vendors);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater inflater = ConsentActivity.this.getLayoutInflater();
        convertView = inflater.inflate(R.layout.vendors_view, parent, false);
      }
      final Vendor vendor = getItem(position);
      if (vendor == null) {
        Logger.e(this, "Vendor is null!");
        convertView = new View(getContext());
      } else {
        TextView vendorsTextView = convertView.findViewById(R.id.vendors_text_view);
        Switch vendorsSwitch = convertView.findViewById(R.id.vendors_switch);
        vendorsTextView.setText(vendor.name);
        // Cleared before setChecked for the same reason as in the purposes adapter: a recycled row
        // would otherwise write to the vendor it showed before.
        vendorsSwitch.setOnCheckedChangeListener(null);
        vendorsSwitch.setChecked(vendor.enabled);
        vendorsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            vendor.enabled = isChecked;
          }
        });
      }

      return convertView;
    }

  }
}
