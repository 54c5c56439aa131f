/*
 * Fetches a VAST document over HTTP for a subclass that supplies the base URL and query
 * parameters. load clears the last document, fills an ordered map through the three put methods,
 * and starts a GetRequest. The answer arrives on the main thread and either stores the body and
 * reports a load, or reports a failure.
 */
package com.taltator.addapptr.ad;

import android.app.Activity;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.VASTRequestParameters;
import com.taltator.addapptr.http.GetRequest;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A VAST ad: load GETs the VAST document from the subclass's URL and keeps it for the caller.
 * The query is built from the default, then the SDK (key), then the general parameters, so a
 * later step overwrites an earlier one's value.
 */
public abstract class VASTAd extends Ad {

    /**
     * The value is in milliseconds and is used for both the connect timeout and the read timeout
     * of the GET.
     */
    private static final int TIMEOUT = 10000;

    private VASTRequestParameters vastRequestParameters;
    private String vastString;

    public void setVASTRequestParameters(VASTRequestParameters vastRequestParameters) {
        this.vastRequestParameters = vastRequestParameters;
    }

    /**
     * The VAST document of the last successful load, or null.
     */
    public String getVASTString() {
        return vastString;
    }

    @Override
    public boolean load(Activity activity, String key, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, key, bannerSize, targetingInformation);
        // The old document is cleared first, so getVASTString gives null rather than the previous
        // document while this request runs or after it fails.
        vastString = null;
        // A LinkedHashMap keeps the query in insertion order, and a key overwritten by a later
        // step keeps its first position.
        Map<String, String> params = new LinkedHashMap<>();
        try {
            putDefaultRequestParameters(params);
            putSDKRequestParameters(params, key);
            if (vastRequestParameters != null) {
                putGeneralRequestParametersMap(params, vastRequestParameters);
            }
        } catch (IllegalArgumentException e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
        new GetRequest(getBaseUrl(), params, new GetRequest.GetRequestListener() {
            @Override
            public void onGetRequestResponse(String result) {
                vastString = result;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onGetRequestError() {
                notifyListenerThatAdFailedToLoad("VAST request failed.");
            }
        }, TIMEOUT, TIMEOUT);
        return true;
    }

    @Override
    protected void unloadInternal() {
        vastString = null;
    }

    protected abstract void putDefaultRequestParameters(Map<String, String> params);

    protected abstract void putSDKRequestParameters(Map<String, String> params, String key);

    protected abstract void putGeneralRequestParametersMap(Map<String, String> params, VASTRequestParameters vastRequestParameters);

    protected abstract String getBaseUrl();
}
