/*
 * Opens a link ad for one ad unit. The model is taken from AdCache once, at construction, and each
 * handleClick opens it through BannerClickHandler and then tells the optional RmListener.Open
 * about the click.
 */
package rm.com.android.sdk.ads.link;

import android.app.Activity;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.ad.model.LinkAd;
import rm.com.android.sdk.banner.click.BannerClickHandler;

public class LinkAdController {

    private Activity activity;
    private LinkAd model;
    private RmListener.Open listener;
    private String adUnitId;

    public LinkAdController(Activity activity, String adUnitId, RmListener.Open listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.listener = listener;
        model = (LinkAd) AdCache.getInstance().take(Rm.AdUnit.LINK, adUnitId);
    }

    public void handleClick() {
        // With no cached model a click does nothing and the listener is not called.
        if (model != null) {
            BannerClickHandler handler = new BannerClickHandler(activity, model.getClickHandler());
            handler.openAd(Rm.AdUnit.LINK, adUnitId, model.getFetchId());

            if (listener != null) {
                listener.onRmAdClicked();
            }
        }
    }

}
