/*
 * Reads the owning AdWebView and its expandedView through the UrlLoadCallback only when run, so
 * expandedView must be set by then. Reusing the view's own layout params keeps the size already
 * chosen for it.
 */
package rm.com.android.sdk.ads.webview;

/**
 * Adds the view holding the downloaded page to the activity's content, with the screen-size params
 * UrlLoadCallback gave it, and tells the owning ad's page it is expanded.
 */
class ExpandToUrlRunnable implements Runnable {
    final UrlLoadCallback callback;

    ExpandToUrlRunnable(UrlLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        AdWebView owner = callback.adWebView;
        owner.activity.addContentView(owner.expandedView, owner.expandedView.getLayoutParams());
        owner.sendState("expanded");
    }
}
