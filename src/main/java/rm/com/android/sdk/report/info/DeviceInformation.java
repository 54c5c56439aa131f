/*
 * Gathers device facts for ad reports: screen metrics, build and locale data, the default browser
 * package, the advertising id and its limit-ad-tracking flag, and optionally the last known
 * location. getInstance creates one shared instance whose init loads every section once; each
 * later call re-reads only the location through refresh. As a result, screen, build and
 * advertising values stay as they were first read. toJson combines these cached parts with the
 * current orientation, which is queried fresh on every call. Reading the location requires
 * Settings.locationEnabled to be true and the matching location permissions to be granted.
 */
package rm.com.android.sdk.report.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

import rm.com.android.sdk.core.AdvertisingId;
import rm.com.android.sdk.core.AdvertisingIdHelper;
import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.Settings;

public class DeviceInformation {
    private static DeviceInformation instance;
    /**
     * Replaced in init by the resources' own metrics object; loadScreen reads all of its screen
     * values from here.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private Context context;

    private JSONObject screenJson;

    private JSONObject locationJson;

    private String manufacturer;
    private String model;
    private String apiLevel;
    private String osVersion;
    private String limitAdTracking;
    private String advertisingId;
    private String locale;
    private String browser;

    private float density;
    private int densityDpi;

    private int width;
    private int height;

    /**
     * The Context passed in is used only on the first call; later calls keep working with the
     * Context stored at that point.
     */
    public static DeviceInformation getInstance(Context context){
        if( instance == null) {
            synchronized (DeviceInformation.class) {
                if (instance == null) {
                    instance = new DeviceInformation(context);
                }
            }
        }else{
            // Only the location is re-read on later calls
            instance.refresh();
        }
        return instance;
    }

    private DeviceInformation(Context context){
        init(context);
    }

    /**
     * Writes the coordinates and accuracy as strings: a latitude of 52.5 becomes "52.5" and an
     * accuracy of 12.0f becomes "12.0".
     */
    private void putLocation(JSONObject locationJson, Location location) {
        JsonUtils.putString(locationJson, "latitude", Double.toString(location.getLatitude()));
        JsonUtils.putString(locationJson, "longitude", Double.toString(location.getLongitude()));
        JsonUtils.putString(locationJson, "accuracy", Float.toString(location.getAccuracy()));
    }


    /**
     * context and displayMetrics must be assigned before the loaders run, because each loader
     * reads one or both of them.
     */
    private void init(Context context){
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();

        loadScreen();
        loadBuildInfo();
        loadAdvertisingId();
        loadLocation();
    }

    private void refresh() {
        loadLocation();
    }

    /**
     * Each value is kept both in a field and as a string in screenJson; for example, densityDpi
     * 320 corresponds to density 2.0 and is stored as "scale" "2.0" and "density_dpi" "320".
     */
    private void loadScreen() {
        this.screenJson = new JSONObject();
        this.height = displayMetrics.heightPixels;
        this.width = displayMetrics.widthPixels;
        this.density = displayMetrics.density;
        this.densityDpi = displayMetrics.densityDpi;

        JsonUtils.putString(this.screenJson, "width", Integer.toString(width));
        JsonUtils.putString(this.screenJson, "height", Integer.toString(height));
        JsonUtils.putString(this.screenJson, "scale", Float.toString(density));
        JsonUtils.putString(this.screenJson, "density_dpi", Integer.toString(densityDpi));
    }

    private void loadBuildInfo() {
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.apiLevel = Integer.toString(Build.VERSION.SDK_INT);
        // Locale.toString separates language and country with an underscore, so en_US becomes
        // en-US here.
        this.locale = Locale.getDefault().toString().replace('_', '-');

        // Package of the app that opens web links by default, or null when no app does
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // MATCH_DEFAULT_ONLY restricts the match to activities that accept the default category,
        // which is the same set startActivity would consider.
        ResolveInfo resolveInfo = this.context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        this.browser = resolveInfo == null ? null : resolveInfo.activityInfo.packageName;
    }



    /**
     * If getInfo returns null, both advertising fields stay null; any exception is logged at debug
     * level and has the same result. In either case toJson receives null for the identifier and
     * the limit-ad-tracking flag.
     */
    private void loadAdvertisingId() {
        try {
            AdvertisingId.Info adInfo = AdvertisingIdHelper.getInfo(context);

            if(adInfo != null){
                this.limitAdTracking = Boolean.toString(adInfo.isLimitAdTrackingEnabled());
                this.advertisingId = adInfo.getId();
            }
        } catch (Exception e) {
            Log.d("AdvertisingIdClient", e.getMessage());
        }
    }


    /**
     * When Settings.locationEnabled is false, locationJson keeps whatever it held before, or null
     * if it was never loaded. When the flag is true, a new object is created on every call, so an
     * earlier fix is dropped and the object stays empty if neither provider has a fix now.
     */
    private void loadLocation(){
        if(Settings.locationEnabled){
            Location fineLocation = null, coarseLocation = null;

            locationJson = new JSONObject();

            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            if (lm != null) {
                // Each provider is queried only when its own permission is granted;
                // checkCallingOrSelfPermission also accepts the app's own grant.
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fineLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    coarseLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // Use the more recent of the two fixes
                if (fineLocation != null || coarseLocation != null) {
                    if (fineLocation == null) {
                        putLocation(locationJson, coarseLocation);
                    } else if (coarseLocation == null) {
                        putLocation(locationJson, fineLocation);
                    } else if (fineLocation.getTime() >= coarseLocation.getTime()) {
                        putLocation(locationJson, fineLocation);
                    } else {
                        putLocation(locationJson, coarseLocation);
                    }
                }

            }
        }
    }


    /**
     * Orientation is read at call time, while every other section comes from values cached by init
     * or refresh.
     */
    public JSONObject toJson(){
        JSONObject deviceInformationJson = new JSONObject();

        JsonUtils.putJson(deviceInformationJson, "screen", screenJson);
        JsonUtils.putString(deviceInformationJson, "orientation", getOrientation());

        JsonUtils.putString(deviceInformationJson, "manufacturer", this.manufacturer);
        JsonUtils.putString(deviceInformationJson, "model", this.model);
        JsonUtils.putString(deviceInformationJson, "api", this.apiLevel);
        JsonUtils.putString(deviceInformationJson, "os_version", this.osVersion);
        JsonUtils.putString(deviceInformationJson, "locale", this.locale);
        JsonUtils.putString(deviceInformationJson, "browser", this.browser);

        JsonUtils.putString(deviceInformationJson, "identifier_for_advertising", this.advertisingId);
        JsonUtils.putString(deviceInformationJson, "limit_ad_tracking", this.limitAdTracking);

        JsonUtils.putJson(deviceInformationJson, "location", this.locationJson);
        return deviceInformationJson;
    }

    /**
     * Maps the display's rotation constant to a string of degrees, for example ROTATION_90 to
     * "90"; any value outside the four constants gives "-1".
     */
    public String getOrientation(){
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation)
        {
            case Surface.ROTATION_0: return "0";
            case Surface.ROTATION_90: return "90";
            case Surface.ROTATION_180: return "180";
            case Surface.ROTATION_270: return "270";
        }
        return "-1";
    }
}
