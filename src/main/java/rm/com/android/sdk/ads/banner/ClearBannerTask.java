/*
 * When posted with removeContent true, removes the captured content view from the banner, destroys
 * it if it is a WebView, and clears the banner's reference. With removeContent false, running it
 * does nothing.
 */
package rm.com.android.sdk.ads.banner;

import android.view.View;
import android.webkit.WebView;

/**
 * Posted by hide and release. Hide keeps the content for show; release drops it and destroys a web
 * view, which is posted so that it never runs inside that web view's own callback.
 */
class ClearBannerTask implements Runnable {
    final RMBannerView bannerView;
    final boolean removeContent;
    final View content;

    ClearBannerTask(RMBannerView bannerView, boolean removeContent) {
        this.bannerView = bannerView;
        this.removeContent = removeContent;
        // The content to clear is the one shown when clearing was asked for, not one loaded since.
        content = bannerView.contentView;
    }

    @Override
    public void run() {
        if (removeContent) {
            bannerView.removeView(content);
            if (content instanceof WebView) {
                ((WebView) content).destroy();
            }
            // The field is cleared only if no newer content replaced it before this task ran, so a
            // banner loaded in the meantime keeps its reference.
            if (bannerView.contentView == content) {
                bannerView.contentView = null;
            }
        }
    }
}
