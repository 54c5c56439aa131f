/*
 * Maps a placement label to its constant. fromLabel scans every constant and returns null when no
 * label matches, which includes a null argument, since equals(null) is false.
 */
package rm.com.android.sdk.ads.webview;

/**
 * Ad placement, looked up by its label.
 */
enum AdPlacement {
    INLINE("banner"), INTERSTITIAL("interstitial");

    private final String label;

    AdPlacement(String label) {
        this.label = label;
    }

    static AdPlacement fromLabel(String label) {
        AdPlacement found = null;
        for (AdPlacement placement : values()) {
            if (placement.label.equals(label)) {
                found = placement;
                break;
            }
        }

        return found;
    }
}
