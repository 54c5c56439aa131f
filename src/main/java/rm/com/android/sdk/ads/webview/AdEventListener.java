package rm.com.android.sdk.ads.webview;

/**
 * Used to notify listener of {@link AdWebView} events.
 */
public interface AdEventListener {

	/**
	 * The page closed the ad in its default state (mraid close).
	 */
	void onReady();
	/**
	 * errorCode is 0 when reported from the WebResourceError overload.
	 */
	void onError(Integer errorCode, String description, String failingUrl);
	void onNavigate(String url, boolean isClick, boolean userInitiated);

}
