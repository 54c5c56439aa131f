/*
 * Second half of an expand: a MATCH_PARENT entry makes the view cover the activity's content, then
 * the page is sent the expanded state.
 */
package rm.com.android.sdk.ads.webview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adds the already detached view full screen to the activity's content and tells the page it is
 * expanded. Focus goes to the view so that back closes it.
 */
class ExpandRunnable implements Runnable {
    final AdWebView adWebView;
    final View view;

    ExpandRunnable(AdWebView adWebView, View view) {
        this.adWebView = adWebView;
        this.view = view;
    }

    @Override
    public void run() {
        // addContentView throws if the view still has a parent, which is why it must already be
        // detached.
        adWebView.activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        adWebView.sendState("expanded");
    }
}
