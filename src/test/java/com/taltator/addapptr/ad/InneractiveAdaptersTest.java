/*
 * Tests the Inneractive banner and fullscreen adapters under Robolectric. Every adapter writes its
 * callbacks into one shared Recorder as strings such as "loaded", "clicked" or "failed: <reason>",
 * so list indexes count across every adapter in a test. Synchronous failures show up at once,
 * while SDK callbacks wait until the main looper is idled. Each test clears the context held by
 * SharedPreferencesHelper and builds a fresh activity before it loads anything.
 */
package com.taltator.addapptr.ad;

import static com.taltator.addapptr.ad.AdTestSupport.storeConsent;
import static com.taltator.addapptr.ad.AdTestSupport.storeConsentWithPurposes;
import static com.taltator.addapptr.ad.AdTestSupport.withRecorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.ad.banners.InneractiveBanner;
import com.taltator.addapptr.ad.fullscreens.InneractiveFullscreen;
import com.taltator.addapptr.module.SharedPreferencesHelper;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InneractiveAdaptersTest {

  private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
  /**
   * A key with two values, to show that load accepts targeting with a list per key.
   */
  private final TargetingInformation targeting =
      new TargetingInformation(Collections.singletonMap("topic", Arrays.asList("cars", "bikes")));
  private Activity activity;

  /**
   * Clearing the helper's static context keeps one test's stored state from reaching the next.
   */
  @Before public void setUp() {
    SharedPreferencesHelper.setContext(null);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void bannerLoadsOnlyForThePhoneSizeAndReportsClicks() {
    InneractiveBanner banner = withRecorder(new InneractiveBanner(), recorder);
    // Only the 320x53 size is accepted; the click is recorded after the looper has delivered
    // "loaded".
    assertTrue(banner.load(activity, "spot", BannerSize.Banner320x53, targeting));
    idle();
    banner.getBannerView().performClick();
    assertEquals(Arrays.asList("loaded", "clicked"), recorder.events);

    InneractiveBanner leaderboard = withRecorder(new InneractiveBanner(), recorder);
    // The 768x90 load is refused at once, so its failure is the third event, after "loaded" and
    // "clicked".
    assertFalse(leaderboard.load(activity, "spot", BannerSize.Banner768x90, targeting));
    assertEquals("failed: Banner placement size does not match banner size that would be returned by Inneractive SDK.",
        recorder.events.get(2));
    banner.unload();
  }

  @Test public void storedWithheldConsentFailsBeforeAnyViewAfterTheKitStarts() {
    // Consent is stored before the kit starts, and the load fails before any banner view is made,
    // so getBannerView stays null.
    storeConsent(3, 4);
    SharedPreferencesHelper.setContext(null);
    AATKit.start(activity, new ManagedConsent());
    InneractiveBanner banner = withRecorder(new InneractiveBanner(), recorder);
    assertFalse(banner.load(activity, "spot", BannerSize.Banner320x53, targeting));
    assertNull(banner.getBannerView());
    assertTrue(recorder.events.get(0).startsWith("failed: GDPR consent witheld"));

    // The vendor allowed with its purposes refused is no consent either.
    storeConsentWithPurposes(Collections.emptyList(), 1, 3, 4);
    // A new adapter on the same recorder, so its failure is event 1.
    assertFalse(withRecorder(new InneractiveBanner(), recorder).load(activity, "spot", BannerSize.Banner320x53, targeting));
    assertTrue(recorder.events.get(1).startsWith("failed: GDPR consent witheld"));
  }

  /**
   * Unloading first a second time, after second has loaded, must leave the shared manager
   * initialized and second's load untouched.
   */
  @Test public void unloadTwiceDestroysOnce() {
    InneractiveBanner first = withRecorder(new InneractiveBanner(), recorder);
    first.load(activity, "spot", BannerSize.Banner320x53, targeting);
    first.unload();
    InneractiveBanner second = withRecorder(new InneractiveBanner(), recorder);
    second.load(activity, "spot", BannerSize.Banner320x53, targeting);
    first.unload();
    assertTrue(InneractiveAdManager.isInitialized());
    idle();
    // first was unloaded before the looper ran, so the single "loaded" is second's.
    assertEquals(Arrays.asList("loaded"), recorder.events);
    assertTrue(second.getBannerView() instanceof InneractiveAdView);
    second.unload();
  }

  @Test public void fullscreenLoadsAndShowsOnce() {
    InneractiveFullscreen fullscreen = withRecorder(new InneractiveFullscreen(), recorder);
    assertTrue(fullscreen.load(activity, "spot", null, targeting));
    idle();
    // One show per load: the second call returns false and records nothing.
    assertTrue(fullscreen.show());
    assertFalse(fullscreen.show());
    assertEquals(Arrays.asList("loaded", "shown"), recorder.events);
    fullscreen.unload();
  }
}
