package rm.com.android.sdk.ads.webview;

/**
 * Callback interface for picture save events
 */
interface PictureSaveCallback {
    /**
     * When save process fails
     *
     * @param description the parameter provides further execution context,
     *                  as well as information on the fault causing the error
     */
    void onError(String description);
}
