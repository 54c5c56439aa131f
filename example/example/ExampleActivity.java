/*
 * Drives ad, consent and analytics calls from one activity and records one line for each call's
 * result and each callback, so a caller can check what happened by reading lines. onCreate builds
 * a vertical layout, calls AATKit.start with the shared ManagedConsent and then Rm.init; the unit
 * methods depend on both calls having been made first. Each unit method passes a unit name and a
 * Listener to an Rm cache call. The listener's use(), reached from onRmAdReceived, prints the
 * loaded check and then gets, shows or opens the unit. Every line goes through print(), which
 * appends to one shared list in call order.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdenor.analytics.mobile.aol.MoatAnalytics;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.banners.InneractiveBanner;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

/**
 * The example's host app: calls the libraries the way an app does and prints what each call
 * returned and each callback ("banner: received"...). A unit is shown once it was received.
 */
public class ExampleActivity extends Activity {
    /**
     * Every printed line, in order. It is package-private so ExampleRun can poll it with
     * contains(). It is a plain ArrayList and adds no locking of its own.
     */
    final List<String> lines = new ArrayList<>();
    /**
     * The same instance is handed to AATKit.start in onCreate and later used by consent() to show
     * the dialog.
     */
    private final ManagedConsent consent = new ManagedConsent();
    /**
     * Set in onCreate; add() and adapter() put views into it, so both need onCreate to have run
     * first.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // Each 'done' line is printed only after its call returns, so a call that throws leaves no
        // 'done' line.
        AATKit.start(this, consent);
        print("AATKit.start(this, consent) done");
        Rm.init(this, "example-app");
        print("Rm.init(this, \"example-app\") done");
    }

    /**
     * The list entry is what ExampleRun's await matches, text for text, so changing a printed
     * string changes what a waiting step must look for.
     */
    void print(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /**
     * Prints the simple class name of what a get call returned, or "null". Only a View is
     * attached, so a null or non-View result is logged but not shown.
     */
    private void add(String unit, Object view) {
        print(unit + ": get returned " + (view == null ? "null" : view.getClass().getSimpleName()));
        if (view instanceof View) layout.addView((View) view);
    }

    /**
     * Once received, use() passes this same listener to the get call, so later displayed or
     * clicked callbacks also print under "banner".
     */
    void banner() {
        Rm.cacheBanner("banner-image", new Listener("banner") { @Override void use() {
            print(unit + ": isBannerLoaded -> " + Rm.isBannerLoaded("banner-image"));
            add(unit, Rm.getBanner(ExampleActivity.this, "banner-image", this));
        }});
    }

    /**
     * Same pattern as banner(), but use() shows the unit instead of adding a view; the dismissed
     * line appears only after the user leaves it.
     */
    void interstitial() {
        Rm.cacheInterstitial("interstitial-image", new Listener("interstitial") { @Override void use() {
            print(unit + ": isInterstitialLoaded -> " + Rm.isInterstitialLoaded("interstitial-image"));
            Rm.showInterstitial(ExampleActivity.this, "interstitial-image", this);
        }});
    }

    /**
     * The listener also implements ShowRewardedVideo, so a completed callback prints "rewarded
     * video: completed".
     */
    void rewardedVideo() {
        Rm.cacheRewardedVideo("rewarded-video", new Listener("rewarded video") { @Override void use() {
            print(unit + ": isRewardedVideoLoaded -> " + Rm.isRewardedVideoLoaded("rewarded-video"));
            Rm.showRewardedVideo(ExampleActivity.this, "rewarded-video", this);
        }});
    }

    /**
     * use() opens the link unit with this activity as the context and the same listener.
     */
    void link() {
        Rm.cacheLink("link", new Listener("link") { @Override void use() {
            print(unit + ": isLinkLoaded -> " + Rm.isLinkLoaded("link"));
            Rm.openLink(ExampleActivity.this, "link", this);
        }});
    }

    /**
     * Like banner(), but the cache call also takes the two ints 300 and 250 as given, and the
     * returned object goes through add().
     */
    void nativeStandard() {
        Rm.cacheNativeStandard("native-standard", 300, 250, new Listener("native standard") { @Override void use() {
            print(unit + ": isNativeStandardLoaded -> " + Rm.isNativeStandardLoaded("native-standard"));
            add(unit, Rm.getNativeStandard(ExampleActivity.this, "native-standard", this));
        }});
    }

    /**
     * Same pattern as nativeStandard(), without the two int arguments.
     */
    void nativeCustom() {
        Rm.cacheNativeCustom("native-custom", new Listener("native custom") { @Override void use() {
            print(unit + ": isNativeCustomLoaded -> " + Rm.isNativeCustomLoaded("native-custom"));
            add(unit, Rm.getNativeCustom(ExampleActivity.this, "native-custom", this));
        }});
    }

    /**
     * The 'done' line follows the call returning, not the user's choice on the dialog.
     */
    void consent() {
        consent.showConsentDialog(this);
        print("consent: showConsentDialog(this) done");
    }

    /**
     * Loads an InneractiveBanner directly: it prints the consent for that network, sets a listener
     * that prints each Ad callback, loads with a topic targeting map, and attaches the banner view
     * if one exists.
     */
    void adapter() {
        print("inneractive banner: consent -> " + ConsentHelper.getConsentForNetwork(AdNetwork.INNERACTIVE));
        InneractiveBanner banner = new InneractiveBanner();
        banner.setListener(new Ad.Listener() {
            @Override public void onAdLoaded(Ad ad) { print("inneractive banner: loaded"); }
            @Override public void onAdFailedToLoad(Ad ad, String reason) { print("inneractive banner: failed: " + reason); }
            @Override public void onAdClicked(Ad ad) { print("inneractive banner: clicked"); }
            @Override public void onAdShown(Ad ad) { print("inneractive banner: shown"); }
            @Override public void onUserEarnedIncentive(Ad ad) { print("inneractive banner: incentive"); }
        });
        // The targeting maps the key "topic" to the single value "cars"; the result of load is
        // printed as is.
        print("inneractive banner: load -> " + banner.load(this, "example-spot", BannerSize.Banner320x53,
                new TargetingInformation(Collections.singletonMap("topic", Arrays.asList("cars")))));
        // getBannerView is checked right after load returns, so a view made only later is not
        // added.
        if (banner.getBannerView() != null) layout.addView(banner.getBannerView());
    }

    /**
     * getInstance returns an AnalyticsImpl, and start(Application) reaches AnalyticsImpl.start
     * with a fresh MoatOptions, so debug stays false.
     */
    void analytics() {
        MoatAnalytics.getInstance().start(getApplication());
        print("analytics: start(application) done");
    }

    /** Prints each callback, prefixed with the unit; use() runs once the ad was received. */
    abstract class Listener implements RmListener.Cache, RmListener.Get, RmListener.Open, RmListener.ShowRewardedVideo {
        /**
         * Prefix for every callback line; for example "banner" plus ": displayed" is the line
         * ExampleRun waits for.
         */
        final String unit;

        Listener(String unit) {
            this.unit = unit;
        }

        /**
         * Called only from onRmAdReceived, after the "received" line is printed.
         */
        abstract void use();

        /**
         * Prints before calling use(), so "received" always comes before the loaded check line.
         */
        @Override public void onRmAdReceived() { print(unit + ": received"); use(); }
        /**
         * Failure callbacks only print; use() is not called, so nothing is shown for that unit.
         */
        @Override public void onRmAdNotReceived(String errorMessage) { print(unit + ": not received: " + errorMessage); }
        @Override public void onRmAdDisplayed() { print(unit + ": displayed"); }
        @Override public void onRmAdClicked() { print(unit + ": clicked"); }
        @Override public void onRmAdDismissed() { print(unit + ": dismissed"); }
        @Override public void onRmAdFailed(String errorMessage) { print(unit + ": failed: " + errorMessage); }
        @Override public void onRmRewardedVideoCompleted() { print(unit + ": completed"); }
    }
}
