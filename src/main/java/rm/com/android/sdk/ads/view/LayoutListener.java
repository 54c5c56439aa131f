/*
 * Global-layout callback built for the layout's current content view. On the first layout pass it
 * unregisters itself, loads an HTML creative with the MRAID script tag added, and fires the
 * impression and displayed callbacks at most once per layout through the layout's shared displayed
 * flag.
 */
package rm.com.android.sdk.ads.view;

import android.view.View;
import android.view.ViewTreeObserver;

import rm.com.android.sdk.ads.webview.AdBridge;
import rm.com.android.sdk.ads.webview.AdWebView;

/**
 * Runs once per content view, on its first layout: an HTML creative is loaded into its AdWebView.
 * The first content laid out counts the interstitial as displayed; an image re-laid out for a new
 * orientation does not count again.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FullscreenLayout layout;
    final boolean isCreative;
    final View content;

    LayoutListener(FullscreenLayout layout, boolean isCreative) {
        this.layout = layout;
        this.isCreative = isCreative;
        // The content view is captured here, so a later swap of contentView does not change which
        // view this listener handles.
        content = layout.contentView;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first means later layout passes do not reload the creative.
        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // isCreative must only be true when the content is an AdWebView, or the cast below throws.
        if (isCreative) {
            // loadCreative keeps the creative's HTML in creativeHtml.
            ((AdWebView) content).loadDataWithBaseURL(null,
                    AdBridge.injectMraidScript(layout.creativeHtml, AdBridge.MRAID_SCRIPT_URL), "text/html", "UTF-8", null);
        }
        if (!layout.displayed) {
            layout.displayed = true;
            layout.presenter.trackImpression();
            layout.presenter.onDisplayed();
        }
    }
}
