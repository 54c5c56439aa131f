/*
 * WebViewClient for the in-app click page. Every navigation is offered to BannerWebView.handleUrl,
 * both through shouldOverrideUrlLoading and again when a page starts, so non-web schemes are
 * handed to other apps and the load is stopped. Load, HTTP and SSL errors are each sent as an
 * ErrorReport. Errors on the main frame close the owning view, which removes it and destroys its
 * WebView.
 */
package rm.com.android.sdk.banner.click;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.ErrorReport;

class BannerWebClient extends WebViewClient {

  final BannerWebView owner;
  final Rm.AdUnit unit;
  final String url;
  final Activity activity;
  final String placementId;

  BannerWebClient(BannerWebView owner, Rm.AdUnit unit, String url, Activity activity,
      String placementId) {
    this.owner = owner;
    this.unit = unit;
    this.url = url;
    this.activity = activity;
    this.placementId = placementId;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    // Running handleUrl here too means a URL that was already dispatched externally stops loading
    // in the WebView.
    if (shouldOverrideUrlLoading(view, url)) {
      view.stopLoading();
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String faildUrl) {
    super.onReceivedError(view, errorCode, description, faildUrl);
    owner.close();
    new ErrorReport.Builder(new Exception())
        .setCampaignId("onReceivedError: " + errorCode)
        .setUrl(faildUrl)
        .build()
        .send();
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    super.onReceivedError(view, request, error);
    // Errors for subresources such as images are reported but leave the page open.
    if (request.isForMainFrame()) {
      owner.close();
    }
    new ErrorReport.Builder(new Exception())
        .setCampaignId("onReceivedError: " + error)
        .setUrl(view.getUrl())
        .build()
        .send();

  }

  @Override
  public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse
      errorResponse) {
    if (request.isForMainFrame()) {
      owner.close();
    }
    // Reports the url field, the URL the view was created with, rather than the URL of the failing
    // request.
    new ErrorReport.Builder(new Exception())
        .setAdUnit(unit)
        .setCampaignId("ClickWebView onReceivedHttpError: " + errorResponse)
        .setUrl(url)
        .build()
        .send();
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // errCode stays -1 for any primary error other than the four named ones; every branch cancels,
    // so the page never proceeds past an SSL error.
    int errCode = -1;
    switch (error.getPrimaryError()) {
      case SslError.SSL_EXPIRED:
        errCode = SslError.SSL_EXPIRED;
        handler.cancel();
        break;
      case SslError.SSL_IDMISMATCH:
        errCode = SslError.SSL_IDMISMATCH;
        handler.cancel();
        break;
      case SslError.SSL_NOTYETVALID:
        errCode = SslError.SSL_NOTYETVALID;
        handler.cancel();
        break;
      case SslError.SSL_UNTRUSTED:
        errCode = SslError.SSL_UNTRUSTED;
        handler.cancel();
        break;
      case 1234:
        handler.cancel();
        break;
      default:
        handler.cancel();
        break;
    }
    new ErrorReport.Builder(new Exception())
        .setCampaignId("onReceivedSslError:" + errCode + " " + error)
        .setUrl(view.getUrl())
        .build()
        .send();
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning true tells the WebView not to load the URL itself, because handleUrl already
    // dispatched it elsewhere.
    return owner.handleUrl(url, activity, placementId, unit);
  }
}
