/*
 * Main-thread task that wraps the click URL in a new BannerWebView and lays it over the handler's
 * activity content, filling the screen. It reaches the activity through the handler's
 * package-private field.
 */
package rm.com.android.sdk.banner.click;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;

class UrlOpenTask implements Runnable {
  final BannerClickHandler owner;
  final String placementId;
  final String clickUrl;
  final BannerWebView.CloseListener closeListener;
  final Rm.AdUnit unit;

  UrlOpenTask(BannerClickHandler owner, String placementId, String clickUrl,
      BannerWebView.CloseListener closeListener, Rm.AdUnit unit) {
    this.owner = owner;
    this.placementId = placementId;
    this.clickUrl = clickUrl;
    this.closeListener = closeListener;
    this.unit = unit;
  }

  @Override
  public void run() {
    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // addContentView puts the view on top of the existing content instead of replacing it.
    owner.activity.addContentView(
        new BannerWebView(owner.activity, placementId, clickUrl, closeListener, unit), lp);
  }
}
