/*
 * Caches a banner ad for a placement synchronously. cacheBanner fetches the server response and
 * hands it to the response handler, which stores the parsed model in AdCache; it then reports the
 * outcome. Success is judged only by whether AdCache holds a banner for the placement afterwards,
 * not by whether an exception was thrown. Listener callbacks are always posted to the main looper,
 * so cacheBanner may be called from a worker thread.
 */
package rm.com.android.sdk.banner.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.Logger;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.core.exception.AdException;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.cache.AdValidator;

public class BannerCacher {
  private final String startMessage = "Caching Banner ad...";
  private final String failureMessage = "Caching Banner failed for unkown reason";

  private void notifyCacheResult(final String placementId, final String errorMessage,
      final RmListener.Cache listener) {
    // The placement's caching is marked finished in AdValidator before the outcome is decided, on
    // both the success and the failure path.
    AdValidator.onBannerCacheFinished(placementId);

    if (AdCache.getInstance().hasBanner(placementId)) {
      if (listener != null) {
        new Handler(Looper.getMainLooper()).post(new CacheResultNotifier(this, listener));
        // The T3 event is tracked only when a listener was supplied.
        AdEventTracker.trackEvent(Rm.AdUnit.BANNER, placementId, TrackingEvent.T3,
            System.currentTimeMillis());
      }
      Logger.info("Banner successfully cached");
    } else {
      if (listener != null) {
        // errorMessage is null here when no exception was thrown but nothing was cached.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRmAdNotReceived(errorMessage));
      }
      Logger.error(errorMessage);
    }
  }

  public void cacheBanner(final Context context, final String placementId,
      final RmListener.Cache listener) {

    Logger.info(startMessage);
    // Stays null when fetching and handling succeed; it is used only if the cache still lacks a
    // banner afterwards.
    String errorMessage = null;

    try {
      final String response = new BannerFetcher().fetchResponse(context,
          Rm.AdUnit.BANNER, placementId);
      new BannerResponseHandler(context).handleResponse(response, placementId, listener);
    } catch (AdException e) {
      // The listener receives toString, so the message is prefixed with the exception's class
      // name.
      errorMessage = e.toString();
    } catch (Exception e) {
      errorMessage = failureMessage;
      e.printStackTrace();
      // Unexpected exceptions are reported with campaign id "cache", and the listener gets the
      // generic failureMessage.
      new ErrorReport.Builder(e)
          .setAdUnit(Rm.AdUnit.BANNER)
          .setCampaignId("cache")
          .setPlacementId(placementId)
          .build()
          .send();
    }

    // Runs on every path, including after exceptions, so a supplied listener hears exactly one
    // result.
    notifyCacheResult(placementId, errorMessage, listener);
  }

}
