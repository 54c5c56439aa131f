/*
 * Callback the back key uses to close an AdWebView in place of closeWebView.
 */
package rm.com.android.sdk.ads.webview;

interface CloseListener {
    void onClose();
}
