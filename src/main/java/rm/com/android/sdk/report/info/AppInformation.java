/*
 * Collects the host app's package name, display name, version code and name, and requested
 * permissions, and serializes them to JSON for reports. getInstance creates one shared instance on
 * the first call, using double-checked locking. Later calls return that instance and ignore their
 * Context argument. The constructor runs init, which loads the package name first because the
 * app-name lookup and the package query both depend on it. toJson then reads only the cached
 * fields and does not touch the Context again.
 */
package rm.com.android.sdk.report.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.core.JsonUtils;
import rm.com.android.sdk.core.ErrorReport.Builder;

public class AppInformation {
    /**
     * The shared instance, assigned once inside getInstance and never replaced afterwards.
     */
    private static AppInformation instance;
    private Context context;

    private String packageName;
    private String versionName;
    private String versionCode;
    private String appName;
    private JSONArray permissions;

    /**
     * Private so that instances are created only through getInstance.
     */
    private AppInformation(Context context){
        init(context);
    }

    public static AppInformation getInstance(Context context){
        if( instance == null) {
            synchronized (AppInformation.class) {
                if (instance == null) {
                    instance = new AppInformation(context);
                }
            }
        }
        return instance;
    }

    /**
     * The order matters: packageName must be set before loadAppName and loadVersionAndPermissions
     * run, because both pass it to the system.
     */
    private void init(Context context){
        this.context = context;
        loadPackageName();
        loadAppName();
        loadVersionAndPermissions();
    }

    private void loadPackageName() {
        this.packageName = context.getPackageName();
    }

    private void loadAppName(){
        Resources resource = context.getResources();
        // Looks up the string resource named "app_name" in the host package; without one, the
        // app's label names it.
        int id = resource.getIdentifier("app_name", "string", packageName);
        // The resource text takes priority over the manifest label, and toString turns either
        // CharSequence into a plain String.
        this.appName = (id != 0 ? resource.getText(id)
                : context.getApplicationInfo().loadLabel(context.getPackageManager())).toString();
    }

    private void loadVersionAndPermissions() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = null;

        try {
            // Passing GET_PERMISSIONS is what fills requestedPermissions in the returned
            // PackageInfo; without that flag the field is not populated.
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            // A lookup failure is printed and reported through ErrorReport, with a campaign id
            // that names this step.
            new Builder(exception).setCampaignId("getAppVersionAndPermissions").build().send();
        }

        // The integer version code is stored as a decimal string, so 42 becomes "42".
        this.versionCode = Integer.toString(info.versionCode);
        this.versionName = info.versionName;

        this.permissions = new JSONArray(Arrays.asList(info.requestedPermissions));
    }


    /**
     * True only when the package name was never set; createReport in AdReportBuilder returns null
     * in that case.
     */
    public boolean isEmpty(){
        return this.packageName == null;
    }

    /**
     * "app_version" carries the numeric version code as a string, while "app_version_name" carries
     * the human-readable version name.
     */
    public JSONObject toJson(){
        JSONObject appInformationJson = new JSONObject();
        JsonUtils.putString(appInformationJson, "bundle_identifier", packageName);
        JsonUtils.putString(appInformationJson, "app_name", appName);
        JsonUtils.putString(appInformationJson, "app_version", versionCode);
        JsonUtils.putString(appInformationJson, "app_version_name", versionName);
        JsonUtils.putArray(appInformationJson, "permissions", permissions);
        return appInformationJson;
    }

}
