package rm.com.android.sdk.core;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Text checks, dp/px conversion and the close-button sizes and images the ad views share.
 */
public final class StringUtils {

    /** Close button of the HTML ad view, in dp. */
    public static final int CLOSE_BUTTON_WIDTH = 50;
    public static final int CLOSE_BUTTON_HEIGHT = 50;
    /** Close button of the fullscreen image ad, in dp. */
    public static final int closeButtonSize = 30;
    public static final int closeButtonMargin = 10;

    /** Placeholder PNG of the HTML ad view's close button: a plain red square. */
    public static final String CLOSE_ICON = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAH0lEQVR42mM4ISdHFcQwatCoQaMGjRo0atCoQQNvEADGtUkfLD52BgAAAABJRU5ErkJggg==";
    /** Placeholder PNG of the fullscreen ads' close button: a plain dark grey square. */
    public static final String closeButtonImage = "iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAIAAABvFaqvAAAAHUlEQVR42mMwphJgGDVo1KBRg0YNGjVo1KCBNwgARt5YULZEuQ4AAAAASUVORK5CYII=";

    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * False on devices whose WebView package is missing or being updated, where creating a
     * WebView throws.
     */
    public static boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
