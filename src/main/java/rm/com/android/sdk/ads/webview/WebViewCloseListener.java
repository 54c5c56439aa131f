/*
 * Closes the host through closeWebView, which removes its URL expansion if there is one.
 */
package rm.com.android.sdk.ads.webview;

class WebViewCloseListener implements CloseListener {
    final AdWebView adWebView;

    WebViewCloseListener(AdWebView adWebView){
        this.adWebView = adWebView;
    }

    @Override
    public void onClose() {
        adWebView.closeWebView(adWebView);
    }

}
