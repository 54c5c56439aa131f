/*
 * Loads one Inneractive banner for a placement and passes its SDK events to the BannerAd listener
 * methods. load first checks consent and the placement size, then sets up the shared ad manager
 * and starts an asynchronous request. The listener reports the result later, getBannerView hands
 * the view to the caller, and unloadInternal destroys the view and releases the manager again.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveAdView.AdType;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveMediationName;
import com.taltator.addapptr.AATKit.Consent;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.InneractiveHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InneractiveBanner extends BannerAd {

    private InneractiveAdView banner;

    @Override
    public boolean load(Activity activity, String key, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, key, bannerSize, targetingInformation);

        // If consent is required and withheld for this network, the load fails at once, before the
        // ad manager is touched.
        if (ConsentHelper.isConsentRequired() && ConsentHelper.getConsentForNetwork(AdNetwork.INNERACTIVE) == Consent.WITHHELD) {
            notifyListenerThatAdFailedToLoad("GDPR consent witheld. Inneractive ads will not load.");
            return false;
        }

        // Only request a banner if the placement size matches the size Inneractive returns
        // for the current screen width.

        AdType adType;

        // A 300x250 placement is always requested as a rectangle, whatever the screen width.
        if(bannerSize == BannerSize.Banner300x250) {
            adType = AdType.Rectangle;
        } else {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // Example: 1080 px at density 2.0 gives 540 dp, below 728, so only Banner320x53
            // passes; 1536 px at density 2.0 gives 768 dp, so only Banner768x90 passes.
            float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
            if((screenWidthDp >= LEADERBOARD_BANNER_WIDTH && bannerSize != BannerSize.Banner768x90) ||
                    (screenWidthDp < LEADERBOARD_BANNER_WIDTH && bannerSize != BannerSize.Banner320x53)) {
                notifyListenerThatAdFailedToLoad("Banner placement size does not match banner size that would be returned by Inneractive SDK.");
                return false;
            }
            adType = AdType.Banner;
        }

        // Each view created here is matched by one destroyInneractiveAdManager call in
        // unloadInternal.
        InneractiveHelper.initializeInneractiveAdManager(activity);

        banner = new InneractiveAdView(activity, key, adType);
        banner.setMediationName(InneractiveMediationName.OTHER);
        // Turn OFF Inneractive refresh mechanism
        banner.setRefreshInterval(0);
        // Set targeting
        if (targetingInformation.hasKeywordTargeting()) {
            // All keyword values are sent joined by commas.
            banner.setKeywords(targetingInformation.getValuesAsString(","));
        }
        // Set listener
        banner.setBannerAdListener(createBannerListener());

        // Loading is asynchronous: success or failure arrives later through the listener from
        // createBannerListener.
        banner.loadAd();

        // True only means a request was started, not that an ad is available.
        return true;
    }

    /**
     * Only the loaded, failed and clicked callbacks are forwarded; the expand, collapse, resize
     * and browser callbacks do nothing.
     */
    private InneractiveAdView.InneractiveBannerAdListener createBannerListener() {
        return new InneractiveAdView.InneractiveBannerAdListener() {
            @Override
            public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode) {
                notifyListenerThatAdFailedToLoad("Error code: " + inneractiveErrorCode.toString());
            }

            @Override
            public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {

            }

            @Override
            public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {

            }

            @Override
            public void inneractiveBannerResized ( InneractiveAdView inneractiveAdView) {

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
    public View getBannerView() {
        // Stays null until load gets past its consent and size checks, and again after
        // unloadInternal.
        return banner;
    }

    @Override
    public void unloadInternal() {
        // The null check means a second unload, or an unload after a failed load, does not release
        // the ad manager twice.
        if (banner != null) {
            banner.destroy();
            banner = null;
            InneractiveHelper.destroyInneractiveAdManager();
        }
    }

    private static final int LEADERBOARD_BANNER_WIDTH = 728;
}
