/*
 * Adapts the Vungle SDK to the FullscreenAd flow. load splits the adId into an app id and a
 * placement, initializes Vungle once per process, applies consent, and then reports a cached
 * placement or loads it. The static inUse flag lets only one instance hold Vungle at a time, and
 * the static initializedId ties the SDK to the first adId whose init succeeded. showInternal plays
 * the loaded placement and forwards its callbacks, and unloadInternal releases the static lock.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.Vungle.Consent;

public class VungleFullscreen extends FullscreenAd {
  String placementId;
  boolean isRewarded;
  boolean notifiedAdLoaded;

  private static boolean inUse = false;
  private boolean thisInstanceInUse = false;
  static String initializedId;

  @Override public boolean load(final Activity activity, final String adId, final BannerSize size, final TargetingInformation targetingInformation) {
    boolean success = false;

    super.load(activity, adId, size, targetingInformation);
    // The check runs on the raw adId, before the prefix is stripped, so only ids starting with
    // "RewardedVideo" get the reward notification in onAdEnd.
    isRewarded = adId.startsWith("RewardedVideo");

    final String trimmedAdId = removeRewardedVideoPrefix(adId);
    // Part 0 goes to Vungle.init and part 1 is the placement; any further parts are ignored. For
    // example, "app1:PLACE1" gives app id "app1" and placement "PLACE1".
    final String[] adIdParts = trimmedAdId.split(":");
    if (adIdParts.length < 2) {
      if (Logger.isLoggable(Log.WARN)) {
        Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
      }
      notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
    } else if (inUse) {
      notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
    } else if (initializedId != null && !trimmedAdId.equals(initializedId)) {
      notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
    } else {
      success = true;
      // The lock is taken before init finishes, so a failed init still holds it until unload.
      inUse = true;
      thisInstanceInUse = true;
      if (initializedId == null) {
        Vungle.init(adIdParts[0], activity.getApplicationContext(), new InitCallback() {
          @Override public void onSuccess() {
            // Initialization has succeeded and the SDK is ready to load an ad or play one.
            initializedId = trimmedAdId;
            // Consent is sent only when required, and any state other than OBTAINED or WITHHELD
            // sends nothing.
            if (ConsentHelper.isConsentRequired()) {
              if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
                Vungle.updateConsentStatus(Consent.OPTED_IN, "1.0.0");
              } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD) {
                Vungle.updateConsentStatus(Consent.OPTED_OUT, "1.0.0");
              }
            }
            loadVungleAd(adIdParts[1]);
          }

          @Override public void onError(Throwable throwable) {
            // Initialization error.
            notifyListenerThatAdFailedToLoad("Failed to initialize: " + throwable.getMessage());
          }

          @Override public void onAutoCacheAdAvailable(String id) {
          }
        });
      } else {
        // already initialized
        if (ConsentHelper.isConsentRequired()) {
          if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
            Vungle.updateConsentStatus(Consent.OPTED_IN, "1.0.0");
          } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD) {
            Vungle.updateConsentStatus(Consent.OPTED_OUT, "1.0.0");
          }
        }
        loadVungleAd(adIdParts[1]);
      }
    }
    return success;
  }

  final void loadVungleAd(final String placement) {
    this.placementId = placement;
    // A cached placement is reported as loaded right away, without calling loadAd.
    if (Vungle.canPlayAd(placementId)) {
      // ad was already cached
      notifiedAdLoaded = true;
      notifyListenerThatAdWasLoaded();
    } else {
      Vungle.loadAd(placement, new LoadAdCallback() {
        @Override public void onAdLoad(String id) {
          // Called when requested placement is loaded and ready to show.
          if (!notifiedAdLoaded && id.equals(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
          }
        }

        @Override public void onError(String id, Throwable throwable) {
          // Called when placement errors out when loading.
          if (!notifiedAdLoaded && id.equals(placementId)) {
            notifyListenerThatAdFailedToLoad(throwable.getMessage());
          }
        }
      });
    }
  }

  @Override public boolean showInternal() {
    boolean success = false;
    // If the placement can no longer play, this returns false and no listener is notified.
    if (Vungle.canPlayAd(placementId)) {
      success = true;
      Vungle.playAd(placementId, new AdConfig(), new PlayAdCallback() {
        @Override public void onAdStart(String id) {
          if (id.equals(placementId)) {
            // Called when placement starts playing.
            notifyListenerThatAdIsShown();
          }
        }

        @Override public void onAdEnd(String id, boolean completed, boolean clicked) {
          if (id.equals(placementId)) {
            // Called when placement finishes and reports it states.
            if (clicked) {
              notifyListenerThatAdWasClicked();
            }
            // The reward needs both a completed view and a rewarded adId.
            if (completed && isRewarded) {
              notifyListenerThatUserEarnedIncentive();
            }
          }
        }

        @Override public void onError(String id, Throwable throwable) {
          // Play errors are reported through the failed-to-load notification.
          if (id.equals(placementId)) {
            // Called when placement errors out when playing.
            notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getMessage());
          }
        }
      });
    }
    return success;
  }

  @Override protected void unloadInternal() {
    // Only the instance that took the lock frees it, so unloading a rejected instance leaves the
    // lock of the one in use.
    if (thisInstanceInUse) {
      inUse = false;
    }
  }
}
