/*
 * Error callback for picture saving tied to a web view; it logs the description and forwards it to
 * AdBridge.notifyError together with the string form of the bridge command that started the save.
 */
package rm.com.android.sdk.ads.webview;

import android.webkit.WebView;

import rm.com.android.sdk.core.Logger;

final class PictureErrorListener implements PictureSaveCallback {

    final WebView webView;
    final BridgeCommand source;

    PictureErrorListener(WebView webView, BridgeCommand source) {
        this.webView = webView;
        this.source = source;
    }

    @Override
    public void onError(String description) {
        Logger.log("storePicture.onError(): " + description);
        AdBridge.notifyError(webView, description, source.toString());
    }
}
