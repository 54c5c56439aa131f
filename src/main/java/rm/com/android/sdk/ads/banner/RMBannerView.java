/*
 * Hosts a banner creative, either an ImageView for a bitmap or an AdWebView for HTML, centered and
 * sized to the standard banner aspect ratio. onLoadComplete sizes the view first and then calls
 * the controller, which answers with showBitmap or loadAd. Those apply the computed adWidth and
 * adHeight, so sizing must happen before content arrives. The ratio is 320x50 on phones and 728x90
 * on tablets, chosen from the screen's short side in dp. hide and release both clear the children
 * and differ only in the flag passed to the posted clear task, and show re-attaches the last
 * content view.
 */
package rm.com.android.sdk.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.webview.AdWebView;

public class RMBannerView extends RelativeLayout {
    private Activity activity;
    private boolean hasContent;

    private float screenHeight;
    private float screenWidth;

    /**
     * Static, so the ratio chosen by the latest sizing is shared by every banner view in the
     * process; selectAdSize rewrites both values on each sizing.
     */
    private static float standardWidth = 320;
    private static float standardHeight = 50;

    private int adWidth;
    private int adHeight;

    String creativeHtml;

    private int orientation;
    BannerAdController controller;

    View contentView;
    boolean isLoading;

    public RMBannerView(Activity activity, BannerAdController controller) {
        super(activity);

        this.activity = activity;
        this.controller = controller;
    }

    View.OnClickListener createUrlClickListener(String url) {
        return new UrlClickListener(this, url);
    }

    /**
     * Uses the size from the last updateSize; before any sizing both values are 0.
     */
    private void applyLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, 0);
        contentView.setLayoutParams(params);
    }

    /**
     * selectAdSize runs first because it also measures the screen, which the fallback branches
     * read. Explicit layout params win, then the parent's measured size, then the screen's short
     * side. Width is tried first and height caps it. With params 640x200 on a phone, h =
     * 640*50/320 = 100, giving 640x100. With params 640x80, h = 100 exceeds 80, so h = 80 and w =
     * 80*320/50 = 512. Fractions are cut off by the int casts.
     */
    private void updateSize() {
        selectAdSize();

        if (getLayoutParams() != null && getLayoutParams().width > 0 && getLayoutParams().height > 0) {
            float w;
            float h;
            // 1st case: layoutParams have explicit values
            w = getLayoutParams().width;
            h = w * standardHeight / standardWidth;
            if (h > getLayoutParams().height) {
                h = getLayoutParams().height;
                w = h * standardWidth / standardHeight;
            }

            adWidth = (int) w;
            adHeight = (int) h;
        } else if (getParent() != null) {
            View parent = (View) getParent();
            // 2nd case: parent view has explicit values (already calculated)
            if (parent.getHeight() > 0 && parent.getWidth() > 0) {
                float w;
                float h;
                w = parent.getWidth();
                h = w * standardHeight / standardWidth;
                if (h > parent.getHeight()) {
                    h = parent.getHeight();
                    w = h * standardWidth / standardHeight;
                }

                adWidth = (int) w;
                adHeight = (int) h;
                // 3rd case: parent view has only width or only height
            } else if (parent.getWidth() > 0) { // got width
                float w = parent.getWidth();
                float h = w * standardHeight / standardWidth;
                adWidth = (int) w;
                adHeight = (int) h;
            } else if (parent.getHeight() > 0) { // got height
                float h = parent.getHeight();
                float w = h * standardWidth / standardHeight;
                adWidth = (int) w;
                adHeight = (int) h;
                // 4th case: fallback to absolute values
            } else {
                // Fallback example: a 1080x1920 phone screen gives width 1080 and height
                // 1080*50/320 = 168.75, stored as 168.
                float minSide = Math.min(screenHeight, screenWidth);
                adWidth = (int) minSide;
                adHeight = (int) (minSide * standardHeight / standardWidth);
            }
        } else {
            float minSide = Math.min(screenHeight, screenWidth);
            adWidth = (int) minSide;
            adHeight = (int) (minSide * standardHeight / standardWidth);
        }
    }

    /**
     * Adds a global layout listener to the content view
     *
     * @param isWebContent passed on to the layout listener
     */
    private void addLayoutListener(final boolean isWebContent) {
        // Does nothing if there is no content view or no observer; each call adds another
        // listener.
        if (contentView != null) {
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new BannerLayoutListener(this, isWebContent));
            }
        }
    }

    /**
     * Looks up the platform's navigation_bar_height dimension and returns 0 when the resource is
     * not found.
     */
    private float getNavigationBarHeight(Context c) {
        Resources resources = c.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
            "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    final View.OnClickListener createClickListener(final boolean refresh) {
        return new BannerClickListener(this, refresh);
    }

    // ===== Tablet/phone actions =================================================================

    private void selectAdSize() {
        if (isTablet()) {
            standardWidth = 728;
            standardHeight = 90;
        } else {
            standardWidth = 320;
            standardHeight = 50;
        }
    }

    // Clear the layout
    private void clearAd(boolean removeContent) {
        // Children are removed at once, while the clear task is posted to the main looper, and
        // only when a content view exists.
        removeAllViews();

        if (contentView != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ClearBannerTask(this, removeContent));
        }
    }

    private boolean isTablet() {
        measureScreen();
        // Compute screen size
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel sizes are converted to dp before the 600dp test. For example, a 1080-pixel short
        // side at density 2.625 is about 411dp, and a 126-pixel navigation bar adds 48dp, giving
        // 459dp, which counts as a phone.
        float screenShortSide = Math.min(screenWidth / dm.density, screenHeight / dm.density);
        float screenNavigationBar = getNavigationBarHeight(activity) / dm.density;
        screenShortSide += screenNavigationBar;
        // Tablet UI standard width 600dp
        return screenShortSide >= 600d;
    }

    /**
     * Reads the default display's width and height in pixels as reported by Display.getWidth and
     * getHeight.
     */
    private void measureScreen() {
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Called by the controller when image should be shown
     *
     * @param bmp           the image
     * @param refresh       true to cache a new banner on the first click
     */
    public void showBitmap(Bitmap bmp, boolean refresh) {
        final boolean isWebContent = false;

        // Replaces the content view field; for images the click listener sits on the ImageView
        // itself.
        contentView = new ImageView(activity);
        ImageView imgView = (ImageView) contentView;
        imgView.setImageBitmap(bmp);

        applyLayoutParams();
        contentView.setOnClickListener(createClickListener(refresh));
        addView(contentView);

        addLayoutListener(isWebContent);
    }

    /**
     * Called by the controller when webview content should be shown
     *
     * @param html          the html tag
     * @param slotId        the ad slot id
     * @param refresh       true to cache a new banner on the first click
     */
    public void loadAd(String html, String slotId, boolean refresh) {
        this.creativeHtml = html;
        final boolean isWebContent = true;

        // HTML clicks arrive through the BannerWebViewListener's navigation events rather than
        // through a view click listener.
        contentView = new AdWebView(activity, this, Rm.AdUnit.BANNER, slotId, refresh,new BannerWebViewListener(this,slotId));

        applyLayoutParams();

        setGravity(RelativeLayout.CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(contentView);

        addLayoutListener(isWebContent);
    }

    /**
     * Sizes the banner and asks the controller to load its content
     */
    public void onLoadComplete(boolean refresh) {
        // Flags are reset and the size is computed before the controller is called, because the
        // controller calls showBitmap or loadAd directly, and those apply adWidth and adHeight.
        isLoading = false;
        hasContent = false;
        updateSize();

        setBackgroundColor(Color.TRANSPARENT);
        controller.loadBanner(this, refresh);
        // Orientation is recorded after content is requested, even when the controller reported a
        // failure.
        orientation = getResources().getConfiguration().orientation;
    }

    public void hide() {
        clearAd(false);
    }

    public void release() {
        clearAd(true);
    }

    /**
     * Removing all children first keeps the content view from being added twice.
     */
    public void show() {
        if (contentView != null) {
            removeAllViews();
            addView(contentView);
        }
    }

}
