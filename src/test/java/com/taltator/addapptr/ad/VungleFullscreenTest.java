/*
 * Tests the VungleFullscreen adapter: ids of the form "<app>:<placement>", a "RewardedVideo"
 * prefix that adds an "incentive" event after a completed play, and stored consent reaching the
 * SDK's consent status. Events land in a shared Recorder once the main looper is idled. tearDown
 * unloads the adapter so that the next test can use the same placement in the process-wide SDK.
 */
package com.taltator.addapptr.ad;

import static com.taltator.addapptr.ad.AdTestSupport.storeConsent;
import static com.taltator.addapptr.ad.AdTestSupport.withRecorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltator.addapptr.ad.fullscreens.VungleFullscreen;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.Vungle;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK initializes once per process, so every test uses the same app and placement. */
@RunWith(RobolectricTestRunner.class)
public class VungleFullscreenTest {

  private final AdTestSupport.Recorder recorder = new AdTestSupport.Recorder();
  private final TargetingInformation targeting = new TargetingInformation(null);
  private final VungleFullscreen ad = withRecorder(new VungleFullscreen(), recorder);
  private Activity activity;

  @Before public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After public void tearDown() {
    ad.unload();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The "RewardedVideo" prefix makes the play end in "incentive"; storeConsent(4) is asserted to
   * give OPTED_IN.
   */
  @Test public void rewardedKeyEarnsTheIncentiveAfterACompletedPlay() {
    storeConsent(4);
    assertTrue(ad.load(activity, "RewardedVideoapp:plc", null, targeting));
    idle();
    assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus());
    assertTrue(ad.show());
    idle();
    assertEquals(Arrays.asList("loaded", "shown", "incentive"), recorder.events);
  }

  @Test public void withheldConsentReachesTheSdkAsOptedOut() {
    // storeConsent(1) is asserted to reach the SDK as OPTED_OUT, yet the ad still loads and shows,
    // with no incentive for a plain id.
    storeConsent(1);
    assertTrue(ad.load(activity, "app:plc", null, targeting));
    idle();
    assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getConsentStatus());
    assertTrue(ad.show());
    idle();
    assertEquals(Arrays.asList("loaded", "shown"), recorder.events);
  }

  @Test public void badKeyAndSecondInstanceFail() {
    // A dash instead of a colon fails; the next load on this adapter succeeds, and a second
    // adapter on the same placement is refused while the first holds it.
    assertFalse(ad.load(activity, "app-plc", null, targeting));
    assertTrue(ad.load(activity, "app:plc", null, targeting));
    VungleFullscreen second = withRecorder(new VungleFullscreen(), recorder);
    assertFalse(second.load(activity, "app:plc", null, targeting));
    second.unload();
    assertEquals(Arrays.asList("failed: adId doesn't have two required parts",
        "failed: Vungle fullscreen is already used on different placement."), recorder.events);
  }
}
