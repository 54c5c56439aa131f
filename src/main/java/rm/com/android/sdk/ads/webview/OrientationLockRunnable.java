/*
 * Runnable form of setRequestedOrientation, so the change can be posted. It applies whichever
 * ActivityInfo constant it was built with, UNSPECIFIED included.
 */
package rm.com.android.sdk.ads.webview;

/**
 * Sets the activity's requested orientation on the main thread.
 */
class OrientationLockRunnable implements Runnable {
    final AdWebView adWebView;
    final int orientation;

    OrientationLockRunnable(AdWebView adWebView, int orientation) {
        this.adWebView = adWebView;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        adWebView.activity.setRequestedOrientation(orientation);
    }
}
