/*
 * Groups small stateless helpers shared by the ad views: text checks that tolerate null,
 * dp-to-pixel conversion using the display density, a bit-flag test, a WebView availability probe,
 * and the close-button sizes and base64 PNG images.
 */
package rm.com.android.sdk.core;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Text checks, dp/px conversion and the close-button sizes and images the ad views share.
 */
public final class StringUtils {

    /** Close button of the HTML ad view, in dp. */
    public static final int CLOSE_BUTTON_WIDTH = 50;
    /**
     * Pairs with the width for a square button.
     */
    public static final int CLOSE_BUTTON_HEIGHT = 50;
    /** Close button of the fullscreen image ad, in dp. */
    public static final int closeButtonSize = 30;
    /**
     * In dp, like the fullscreen close button's size.
     */
    public static final int closeButtonMargin = 10;

    /** Placeholder PNG of the HTML ad view's close button: a red square with a white X. */
    public static final String CLOSE_ICON = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAMAAADXqc3KAAAADFBMVEXIHh7XXl799/fnnZ1L0+0fAAAAUElEQVQoz81QQRIAIQhS+P+ft9xsp6Rzy8FxEjA0uw4H4L1ha9RkEj40Ks0QdUV/K0ZpVo2GRBilRH35pCD0JBJQbH/JLJJMsJvNU7iO8hs8/w8A0VQeyY8AAAAASUVORK5CYII=";
    /** Placeholder PNG of the fullscreen ads' close button: a dark grey square with a white X. */
    public static final String closeButtonImage = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAMAAADXqc3KAAAAD1BMVEUzMzNeXl77+/ubm5vKysoa/q/AAAAAVElEQVQoz83QUQ7AIAgD0Ba4/5k3HSzRsu/JF6nwNAK/F83MR+N3s5xkMAa47oRZALW4YwIVplBiChXWLWBKoXne4R1Eb7BnOATLhDv2fgU/XnZKXRW3AOOBumZRAAAAAElFTkSuQmCC";

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        // Unlike isBlank, a string of spaces such as "  " is not empty here.
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        // trim strips every character up to U+0020, so tabs and newlines also count as blank.
        return text == null || text.trim().length() == 0;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. For example, 50 dp at density 1.5 gives 75 px, and 30 dp at
        // density 2.625 gives 78.75, which rounds to 79.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(float px, Context context) {
        // The inverse of dpToPx, with no rounding: 75 px at density 1.5 gives 50.0.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean hasFlag(int flags, int flag) {
        // True only when every bit of flag is set in flags. With flags 0b0110, flag 0b0010 gives
        // true and flag 0b1010 gives false. A flag of 0 is always true.
        return (flags & flag) == flag;
    }

    /**
     * False on devices whose WebView package is missing or being updated, where creating a
     * WebView throws.
     */
    public static boolean isWebViewAvailable() {
        // CookieManager.getInstance loads the WebView provider, so it fails in the same cases.
        // Catching Throwable covers errors as well as exceptions.
        try {
            CookieManager.getInstance();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
