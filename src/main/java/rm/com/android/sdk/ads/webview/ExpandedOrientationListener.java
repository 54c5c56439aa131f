/*
 * Sensor-driven listener for one AdWebView, firing at the given rate. It triggers a screen-size
 * sync only when the configuration's orientation no longer matches the view's currentOrientation.
 */
package rm.com.android.sdk.ads.webview;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * While an ad is expanded, sends the new screen size to its page whenever the configuration's
 * orientation differs from the last one sent.
 */
class ExpandedOrientationListener extends OrientationEventListener {
    final AdWebView adWebView;

    ExpandedOrientationListener(AdWebView adWebView, Context context, int rate) {
        super(context, rate);
        this.adWebView = adWebView;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The raw angle is ignored, so repeated sensor events do nothing while the configuration
        // still matches.
        if (adWebView.getResources().getConfiguration().orientation != adWebView.currentOrientation) {
            adWebView.syncScreenSize();
        }
    }
}
