/*
 * Routes a banner click to its destination. openAd tracks a T7 event and starts a background
 * thread that asks the server for the click URL. That fetcher calls back into
 * handleClickWithListener, which either shows the URL in an in-app BannerWebView (open mode
 * "webview") or hands it to an external activity through an ACTION_VIEW intent. UrlOpenTask reads
 * the shared activity field to attach the web view.
 */
package rm.com.android.sdk.banner.click;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.ErrorReport;
import rm.com.android.sdk.core.TrackingEvent;

public class BannerClickHandler {
  Activity activity;
  private String openMode;

  @SuppressWarnings("unused")
  private BannerClickHandler() {
  }

  public BannerClickHandler(Activity activity, String openMode) {
    this.activity = activity;
    this.openMode = openMode;
  }

  /**
   * For a click URI with host h and query q, the result ends in "/h?q"; a null query appends the
   * literal text "null".
   */
  private String buildStoreUrl(Uri intentUri) {
    return "http://play.google.com/store/apps" + "/"
        + intentUri.getHost() + "?" + intentUri.getQuery();
  }

  private void notifyOpened(Activity activity, String placementId, Rm.AdUnit unit,
      String fetchId) {

  }

  private void openUrl(Activity activity, String clickUrl, Rm.AdUnit unit, String placementId,
      String fetchId) {
    // An interstitial activity is finished before the destination is launched, so it is not left
    // behind the opened page.
    if (activity instanceof RmInterstitial) {
      activity.finish();
    }

    final Uri intentUri = Uri.parse(clickUrl);

    try {
      final Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(intentUri);
      activity.startActivity(intent);
      notifyOpened(activity, placementId, unit, fetchId);
    } catch (ActivityNotFoundException e) {
      new ErrorReport.Builder(e)
          .setCampaignId("openUrlOnBrowser")
          .setUrl(buildStoreUrl(intentUri))
          .build()
          .send();

      // When no activity handles the click URI, the failure is reported and the URI is rebuilt as
      // a store URL and opened instead.
      final Uri storeUri = Uri.parse(buildStoreUrl(intentUri));
      final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
      storeIntent.setData(storeUri);
      activity.startActivity(storeIntent);
      notifyOpened(activity, placementId, unit, fetchId);
    }
  }

  private void openUrlAsync(final Context context, Rm.AdUnit unit, final String placementId,
      String fetchId, final BannerWebView.CloseListener closeListener) {
    new Thread(new ClickUrlFetcher(this, context, unit, placementId, fetchId, closeListener))
        .start();
  }

  private void openInWebView(String clickUrl, String placementId,
      BannerWebView.CloseListener closeListener, Rm.AdUnit unit) {
    // Posted to the main looper because the web view must be added on the UI thread, and this
    // method is reached from the fetcher's background thread.
    new Handler(Looper.getMainLooper())
        .post(new UrlOpenTask(this, placementId, clickUrl, closeListener, unit));
  }

  public void handleClick(Activity activity, String clickUrl, String placementId,
      Rm.AdUnit unit, String fetchId) {
    handleClickWithListener(activity, clickUrl, placementId, null, unit, fetchId);
  }

  public void handleClickWithListener(Activity activity, String clickUrl, String placementId,
      BannerWebView.CloseListener closeListener, Rm.AdUnit unit, String fetchId) {
    // Any open mode other than exactly "webview", including null, opens the URL externally.
    if (openMode != null && openMode.equals("webview")) {
      openInWebView(clickUrl, placementId, closeListener, unit);
    } else {
      openUrl(activity, clickUrl, unit, placementId, fetchId);
    }
  }

  public void openAd(Rm.AdUnit unit, final String placementId, String fetchId) {
    openAdWithListener(unit, placementId, fetchId, null);
  }

  public void openAdWithListener(Rm.AdUnit unit, final String placementId, String fetchId,
      BannerWebView.CloseListener closeListener) {
    AdEventTracker.trackEvent(unit, placementId, TrackingEvent.T7, System.currentTimeMillis());
    // The stored activity is passed as a Context; ClickUrlFetcher casts it back to Activity.
    openUrlAsync(activity, unit, placementId, fetchId, closeListener);
  }

}
