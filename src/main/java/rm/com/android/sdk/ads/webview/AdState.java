package rm.com.android.sdk.ads.webview;

/**
 * Display states of an ad web view.
 */
enum AdState {
    /**
     * Both close paths return any non-NORMAL state to NORMAL.
     */
    NORMAL, EXPANDED, EXPANDED_TO_URL, RESIZED
}
