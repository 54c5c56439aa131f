/*
 * WebChromeClient for BannerWebView: when a page calls window.close(), the default handling runs
 * first, then the owning BannerWebView is closed.
 */
package rm.com.android.sdk.banner.click;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A page in the click web view that closes its window closes the web view.
 */
class BannerWebChromeClient extends WebChromeClient {

  final BannerWebView owner;

  BannerWebChromeClient(BannerWebView owner) {
    this.owner = owner;
  }

  @Override
  public void onCloseWindow(WebView window) {
    super.onCloseWindow(window);
    owner.close();
  }
}
