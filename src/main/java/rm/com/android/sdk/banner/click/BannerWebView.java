/*
 * Full-screen in-app view that loads a click URL in a WebView and redirects non-web links to other
 * apps. BannerWebClient sends each URL to handleUrl: http and https load in place, and market
 * links open an app or fall back to a store page. Intent URLs are parsed and tried in order as an
 * app link, a fallback URL and a store page, and any other scheme goes to an external activity.
 * The back key walks the WebView history and, once there is none, calls close, which notifies the
 * listener, detaches this view and destroys the WebView. After close the webView field is null,
 * which the link handlers treat as nothing to do.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.DebugLog;
import rm.com.android.sdk.core.ErrorReport;

@SuppressLint("ViewConstructor")
public class BannerWebView extends RelativeLayout {

  /**
   * Notified by close before the view is detached and the WebView is destroyed.
   */
  public interface CloseListener {
    void onClose();
  }

  private final int cancelCode = 1234;

  private WebView webView;
  private CloseListener closeListener;

  @SuppressLint("SetJavaScriptEnabled")
  public BannerWebView(Activity activity, String placementId, String url, CloseListener closeListener,
      Rm.AdUnit unit) {
    super(activity);
    this.closeListener = closeListener;

    webView = new WebView(activity);
    webView.setScrollContainer(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    // JavaScript, DOM storage and script-opened windows are enabled; saved form data, saved
    // passwords, and file, content and file-URL access are turned off.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setLoadsImagesAutomatically(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setSaveFormData(false);
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);

    // These setters exist only from the checked API levels, so older devices skip them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.getSettings().setAllowContentAccess(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webView.getSettings().setAllowFileAccessFromFileURLs(false);
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    // The client is set before loadUrl, so the first page's onPageStarted already reaches
    // handleUrl.
    webView.setWebViewClient(new BannerWebClient(this, unit, url, activity, placementId));
    // A null or empty URL leaves a blank view.
    if (url != null && !url.equals("")) {
      webView.loadUrl(url);
    }
    webView.setWebChromeClient(new BannerWebChromeClient(this));
    RelativeLayout.LayoutParams wvLp = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(wvLp);
    webView.requestFocus();
    addView(webView);
  }

  /**
   * Runs the listener first, then removes this view from its parent and tears down the WebView.
   * Nulling the field makes later calls skip the teardown and makes the link handlers return
   * false.
   */
  final void close() {
    if (closeListener != null) {
      closeListener.onClose();
    }
    if (getParent() != null) {
      ((ViewGroup) getParent()).removeView(this);
    }
    if (webView != null) {
      webView.clearHistory();
      webView.clearCache(true);
      webView.loadUrl("about:blank");
      webView.freeMemory();
      webView.destroy();
      webView = null;
    }
  }

  private void openStoreLink(Activity activity, String appIdentifier, String query,
      Rm.AdUnit unit, String placementId) {
    if (webView != null) {
      // Opens the app's details page with any query appended after "&". For example, id "a.b" with
      // query "ref=x" ends in "details?id=a.b&ref=x"; a null query appends nothing.
      webView.loadUrl("http://play.google.com/store/apps/details?id=" + appIdentifier
          + (query != null ? "&" + query : ""));
      onLinkHandled(activity, placementId, unit);
    }
  }

  private void onLinkHandled(Activity activity, String placementId, Rm.AdUnit unit) {

  }

  boolean handleUrl(String url, Activity activity, String placementId, Rm.AdUnit unit) {
    boolean linkHandled = false;
    final Uri uri = Uri.parse(url);
    // http and https return false so the WebView loads them itself; every other scheme returns
    // whether it was sent elsewhere.
    switch (uri.getScheme()) {
      case "http":
      case "https":
        // don't try to open these on external app/browser
        break;
      case "market":
        linkHandled = openMarketUri(uri, activity, placementId, unit);
        break;
      case "intent":
        linkHandled = handleIntentUrl(uri, activity, placementId, unit);
        break;
      default:
        linkHandled = openCustomScheme(uri, activity, placementId, unit);
        break;
    }
    return linkHandled;
  }

  private boolean openMarketUri(Uri uri, Activity activity, String placementId, Rm.AdUnit unit) {
    // A market URI first goes to any app that handles it; if none does, the same page is loaded as
    // a store web page in this view. The method always reports the link as handled, so the WebView
    // never tries to load the market URI itself.
    if (!openAppUri(uri, activity, placementId, unit)) {
      DebugLog.log("user doesnt have market installed");
      openStoreLink(activity, uri.getQueryParameter("id"), uri.getQuery(), unit, placementId);
    }
    return true;
  }

  private boolean handleIntentUrl(Uri uri, Activity activity, String placementId, Rm.AdUnit unit) {
    boolean linkHandled = false;
    if (webView != null) {
      Intent intent = null;
      try {
        // On a syntax error the failure is reported and intent stays null, so the method returns
        // false.
        intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
      } catch (URISyntaxException e) {
        e.printStackTrace();
        new ErrorReport.Builder(e)
            .setCampaignId("handleIntentScheme")
            .setUrl(uri.toString())
            .build()
            .send();
      }

      if (intent != null) {
        final String intentScheme = intent.getScheme();
        final String intentDataString = intent.getDataString();
        final String intentFallbackUrl = intent.getStringExtra("S.browser_fallback_url");
        final String packageIdentifier = intent.getPackage();

        // The app is tried only when the intent carries both a scheme and data.
        if (intentScheme != null && intentDataString != null) {
          linkHandled = openAppUri(Uri.parse(intentDataString), activity, placementId, unit);
        }
        // Fallback order is the fallback URL loaded in this view, then the package's store page;
        // if neither is present the method returns false.
        if (!linkHandled) {
          // app not available, open fallback url or play store link for app
          if (intentFallbackUrl != null) {
            webView.loadUrl(intentFallbackUrl);
            onLinkHandled(activity, placementId, unit);
            linkHandled = true;
          } else if (packageIdentifier != null) {
            openStoreLink(activity, packageIdentifier,
                intentDataString != null ? Uri.parse(intentDataString).getQuery() : "",
                unit, placementId);
            linkHandled = true;
          }
        }
      }
    }

    return linkHandled;
  }

  /**
   * On success the WebView is removed from its parent, which is this layout, leaving the empty
   * layout in place. ActivityNotFoundException means no app handles the URI and yields false.
   */
  private boolean openAppUri(Uri uri, Activity activity, String placementId, Rm.AdUnit unit) {
    boolean success;
    try {
      if (webView == null) {
        success = false;
      } else {
        startViewIntent(uri, activity, placementId, unit);
        final ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
          parent.removeView(webView);
        }
        success = true;
      }
    } catch (ActivityNotFoundException e) {
      DebugLog.log("user doesnt have app installed");
      success = false;
    }
    return success;
  }

  /**
   * Works like openAppUri, except that an unhandled custom scheme is also sent as an ErrorReport.
   */
  private boolean openCustomScheme(Uri uri, Activity activity, String placementId, Rm.AdUnit unit) {
    boolean success;
    try {
      if (webView == null) {
        success = false;
      } else {
        startViewIntent(uri, activity, placementId, unit);
        final ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
          parent.removeView(webView);
        }
        success = true;
      }
    } catch (ActivityNotFoundException e) {
      DebugLog.log("user doesnt have app installed");
      new ErrorReport.Builder(e)
          .setAdUnit(unit)
          .setCampaignId("handleCustomScheme")
          .setUrl(uri.toString())
          .build()
          .send();
      success = false;
    }
    return success;
  }

  /**
   * Always returns true; a failure surfaces only as ActivityNotFoundException from startActivity.
   */
  private boolean startViewIntent(Uri uri, Activity activity, String placementId, Rm.AdUnit unit) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(uri);
    activity.startActivity(intent);
    onLinkHandled(activity, placementId, unit);
    return true;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    DebugLog.log("dispatchKeyEventPreIme(" + event + ")");
    switch (event.getAction()) {
      case KeyEvent.ACTION_DOWN:
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_BACK:
            if (webView.canGoBack()) {
              webView.goBack();
            } else {
              close();
            }
            return true;
        }
        break;
    }
    return super.dispatchKeyEventPreIme(event);
  }

}
