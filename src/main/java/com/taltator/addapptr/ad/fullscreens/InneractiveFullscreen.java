/*
 * Loads and shows one Inneractive interstitial and passes its SDK events to the FullscreenAd
 * listener methods. load checks consent, sets up the shared ad manager, configures keywords and
 * video options and starts an asynchronous request. The listener reports load, failure and clicks,
 * showInternal displays the ad only once it is ready, and unloadInternal destroys the view and
 * releases the manager.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveActivityOrientationMode;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveFullscreenVideoConfig;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView.InneractiveInterstitialAdListener;
import com.inneractive.api.ads.sdk.InneractiveMediationName;
import com.inneractive.api.ads.sdk.InterstitialVideoSkipMode;
import com.taltator.addapptr.AATKit.Consent;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.ad.networkhelpers.InneractiveHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InneractiveFullscreen extends FullscreenAd {

    private InneractiveInterstitialView interstitial;

    @Override
    public boolean load(Activity activity, String key, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, key, bannerSize, targetingInformation);

        // If consent is required and withheld for this network, the load fails before the ad
        // manager is touched.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.INNERACTIVE) == Consent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Inneractive ads will not load.");
            return false;
        }

        // Matched by the destroyInneractiveAdManager call in unloadInternal once a view exists.
        InneractiveHelper.initializeInneractiveAdManager(activity);

        // A new view replaces any earlier one on every load that passes the consent check.
        interstitial = new InneractiveInterstitialView(activity, key);

        interstitial.setMediationName(InneractiveMediationName.OTHER);
        // Set targeting
        if (targetingInformation.hasKeywordTargeting()) {
            interstitial.setKeywords(targetingInformation.getValuesAsString(","));
        }
        // Set listener
        interstitial.setInterstitialAdListener(createListener());
        // Set video config
        InneractiveFullscreenVideoConfig config = new InneractiveFullscreenVideoConfig();
        // Video ads can be skipped at once and may follow the user's rotation.
        config.setSkipMode(InterstitialVideoSkipMode.Immediately);
        config.setActivityOrientationMode(InneractiveActivityOrientationMode.FULL_USER);
        interstitial.setVideoConfig(config);

        // Loading is asynchronous; the result arrives through the listener from createListener.
        interstitial.loadAd();

        // True only means a request was started, not that an ad is ready.
        return true;
    }

    /**
     * Only load, failure and clicks are forwarded; the shown event is reported by showInternal,
     * and dismissal and video completion do nothing.
     */
    private InneractiveInterstitialAdListener createListener(){
        return new InneractiveInterstitialAdListener() {
                @Override
                public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
                    notifyListenerThatAdWasLoaded();
                }
                @Override
                public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode) {
                    notifyListenerThatAdFailedToLoad("Error code: " + inneractiveErrorCode.toString());
                }
                @Override
                public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {

                }
                @Override
                public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
                    notifyListenerThatAdWasClicked();
                }
                @Override
                public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {

                }
                @Override
                public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {

                }
                @Override
                public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {

                }
                @Override
                public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {

                }
            };
        }

    @Override
    public boolean showInternal() {
        // isReady is checked first, so showAd is called only for a loaded ad. interstitial is null
        // if load failed its consent check or the ad was unloaded.
        if (interstitial.isReady() && interstitial.showAd()) {
            // The shown event is reported only when showAd returns true.
            notifyListenerThatAdIsShown();
            return true;
        }
        return false;
    }

    @Override
    public void unloadInternal() {
        // The null check means a second unload does not release the ad manager twice.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
            InneractiveHelper.destroyInneractiveAdManager();
        }
    }
}
