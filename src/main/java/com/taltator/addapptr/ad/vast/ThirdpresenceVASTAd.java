/*
 * Builds VAST ad requests for the Thirdpresence endpoint on top of VASTAd. Loading stops early
 * when consent is required and withheld for this network; otherwise the parent class drives the
 * request. The overridden hooks fill the parent's parameter map with player and bundle IDs taken
 * from the ad key, device and tracking details, a timestamp and a version value, and supply the
 * base URL.
 */
package com.taltator.addapptr.ad.vast;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.VASTRequestParameters;
import com.taltator.addapptr.ad.VASTAd;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.module.AdvertisingIdHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.Map;

/**
 * Thirdpresence VAST ad.
 * The ad key holds two parts separated by ':': player ID and bundle ID.
 */
public class ThirdpresenceVASTAd extends VASTAd {


    //region Constants
    public static String BASE_URL = "https://a.thirdpresence.com/tpr-addapptr/vast.jsp";
    //endregion


    //region Overrides
    @Override
    public boolean load(Activity activity, String key, BannerSize bannerSize, TargetingInformation targetingInformation) {
        // When this returns false after notifying the listener, the parent load never runs, so no
        // request is built.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) == AATKit.Consent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Thirdpresence Vast ads will not load.");
            return false;
        }
        return super.load(activity, key, bannerSize, targetingInformation);
    }

    @Override
    protected void putSDKRequestParameters(Map<String, String> params, String key) {
        if (key == null){
            throw new IllegalArgumentException("Error, the ad key is null!");
        }

        // Example: the key "abc:com.app" gives playerid "abc" and bundleid "com.app", and any
        // parts after a second colon are ignored. Because split drops trailing empty strings,
        // "abc" and "abc:" both yield one part and throw below.
        String[] tptagParts = key.split(":");
        if (tptagParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Thirdpresence config! Check your network key configuration.");
            }
            throw new IllegalArgumentException("adId doesn't have two required parts");
        }
        params.put("playerid", tptagParts[0]);
        params.put("bundleid", tptagParts[1]);
        params.put("inapp", "true");
        params.put("advertisingid", AdvertisingIdHelper.getGoogleAdvertisingIdString());
        params.put("ipaddress", AdRequestParams.getIP());
        params.put("useragent", System.getProperty("http.agent"));
        // Sends "1" when the user has limited ad tracking, else "0".
        params.put("donottrack", AdvertisingIdHelper.isLimitAdTrackingEnabled() ? "1" : "0");
        // The timestamp is in epoch milliseconds.
        params.put("ts", Long.toString(System.currentTimeMillis()));
    }

    @Override
    protected void putDefaultRequestParameters(Map<String, String> params) {
        //TP specific parameters
        params.put("v", "2.0");
    }

    /**
     * Example: VASTVersion 3 gives "3.0". This writes the same "v" key as
     * putDefaultRequestParameters, so whichever hook runs later decides the sent value.
     */
    @Override
    protected void putGeneralRequestParametersMap(Map<String, String> params, VASTRequestParameters vastRequestParameters) {
        //VAST version is sent with a ".0" suffix
        params.put("v", vastRequestParameters.VASTVersion + ".0");
    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }
    //endregion
}
