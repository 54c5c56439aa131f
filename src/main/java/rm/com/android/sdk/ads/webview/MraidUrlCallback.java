/*
 * Receives each parsed mraid command from AdBridge.processMraidUrl and turns it into calls on one
 * AdWebView, reading and setting that view's shared fields: state, closeListener, hasPendingClose
 * and listener. Exceptions thrown here propagate to processMraidUrl, which reports them to the
 * page as errors.
 */
package rm.com.android.sdk.ads.webview;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import rm.com.android.sdk.core.StringUtils;

/**
 * Hands each mraid:// command of one AdWebView to the view's own method for it.
 */
class MraidUrlCallback {
    final AdWebView adWebView;

    MraidUrlCallback(AdWebView adWebView) {
        this.adWebView = adWebView;
    }

    /**
     * A view opened for another one closes through its close listener. A resized or expanded view
     * goes back to its place; an ad in its default state is closed by its listener.
     */
    void close() {
        // A set closeListener takes the close whatever the state is.
        if (adWebView.closeListener != null) {
            adWebView.closeListener.onClose();
        } else if (adWebView.state == AdState.RESIZED) {
            adWebView.closeView(adWebView.closeButton);
        } else if (adWebView.state != AdState.NORMAL) {
            adWebView.closeWebView(adWebView);
        } else {
            adWebView.listener.onReady();
        }
    }

    /**
     * Without a URL the ad itself goes full screen; with one, the page at that URL does.
     */
    void expand(String url, boolean useCustomClose) {
        // TextUtils.isEmpty treats an absent url parameter (null) the same as "".
        if (TextUtils.isEmpty(url)) {
            adWebView.expand(useCustomClose);
        } else {
            adWebView.expandWithUrl(url, useCustomClose);
        }
    }

    /**
     * Sizes arrive in dp. A rejected resize leaves the state unchanged and is reported as an
     * error.
     */
    void resize(int width, int height, int offsetX, int offsetY, String closePosition, boolean allowOffscreen) {
        adWebView.resize(width, height, offsetX, offsetY, closePosition, allowOffscreen);
        // The outcome is read back from state instead of a return value. Only if resize moved the
        // view to RESIZED does the page hear "resized" and the view get the new size, converted to
        // pixels with StringUtils.dpToPx against the activity.
        if (adWebView.state == AdState.RESIZED) {
            adWebView.sendState("resized");
            adWebView.setDimensions(StringUtils.dpToPx(adWebView.activity, width),
                    StringUtils.dpToPx(adWebView.activity, height));
        } else {
            // The action is the command's name "resize", the same value processMraidUrl sends for
            // failed commands.
            AdBridge.notifyError(adWebView, "Resize rejected", BridgeCommand.RESIZE.toString());
        }
    }

    /**
     * "portrait" and "landscape" lock to that orientation. Otherwise the view keeps its current
     * orientation when changes are not allowed, and restores the one from before its lock when
     * they are.
     */
    void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        // UNSPECIFIED is passed on for any other forceOrientation, including null, "none" or a
        // different case such as "Portrait".
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if ("portrait".equals(forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(forceOrientation)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        adWebView.applyOrientation(orientation, allowOrientationChange);
    }

    /**
     * The ad draws its own close control, so expanding adds no close button.
     */
    void useCustomClose(boolean useCustomClose) {
        // Only stores the flag; a later call with false clears it again.
        adWebView.hasPendingClose = useCustomClose;
    }

    /**
     * Opening a URL is a navigation of the ad, reported like a link the page follows.
     */
    void open(String url) {
        // isClickUrl and userInitiated are both read at the moment the command arrives.
        adWebView.listener.onNavigate(url, adWebView.isClickUrl(url), adWebView.userInitiated);
    }

    void storePicture(String url) {
        // Failures of the save come back through PictureErrorListener tagged with storePicture,
        // outside processMraidUrl's catch. An empty uri was already rejected by getRequired.
        new PictureSaver(adWebView.activity).savePicture(url,
                new PictureErrorListener(adWebView, BridgeCommand.STORE_PICTURE));
    }
}
