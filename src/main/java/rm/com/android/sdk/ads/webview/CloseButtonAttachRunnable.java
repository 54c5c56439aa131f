/*
 * Runnable that carries a close-button size. When run, it wraps the width and height in
 * FrameLayout params pinned top-right and adds the AdWebView's closeButton to the activity's
 * content. The sizes are pixel values or LayoutParams constants such as WRAP_CONTENT.
 */
package rm.com.android.sdk.ads.webview;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Puts the close button of an expanded ad in the top-right corner of the activity's content, above
 * the expanded view added before it.
 */
class CloseButtonAttachRunnable implements Runnable {
    final AdWebView adWebView;
    final int width;
    final int height;

    CloseButtonAttachRunnable(AdWebView adWebView, int width, int height) {
        this.adWebView = adWebView;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
        adWebView.activity.addContentView(adWebView.closeButton, params);
    }
}
