/*
 * Gives ad views a base for loading images and reading the shared ad cache, which AdContainer and
 * InterstitialPresenter inherit. getModel removes what it returns, so callers check with hasModel
 * or hasFallbackModel first.
 */
package rm.com.android.sdk.ads.provider;

import android.content.Context;
import android.graphics.Bitmap;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.AdCache;
import rm.com.android.sdk.ad.model.AdModel;
import rm.com.android.sdk.a.cache.ImageDownloader;

public class AdProvider {

    // IMAGE
    public Bitmap loadBitmap(Context activity, String url) {
        ImageDownloader downloader = new ImageDownloader(activity);
        return downloader.getBitmap(url);
    }

    // CACHE
    public AdModel getModel(Rm.AdUnit type, String placementId) {
        return AdCache.getInstance().take(type, placementId);
    }

    /**
     * The type argument is not consulted; only interstitial fallback entries are checked.
     */
    public boolean hasFallbackModel(Rm.AdUnit type, String placementId) {
        return AdCache.getInstance().hasInterstitialFallback(placementId);
    }

    public boolean hasModel(Rm.AdUnit type, String placementId) {
        return AdCache.getInstance().hasInterstitial(placementId);
    }

}
