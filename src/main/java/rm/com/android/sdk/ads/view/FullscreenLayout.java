/*
 * Hosts a full-screen interstitial that is either an HTML creative in an AdWebView or a pair of
 * orientation-specific bitmaps, with a close button on top. InterstitialPresenter fills it through
 * loadCreative or setImages. Both add the content, then the close button, then register a
 * LayoutListener on the content view. The listeners it creates receive this layout and read its
 * package fields such as activity, presenter and contentView.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ads.webview.AdWebView;
import rm.com.android.sdk.core.StringUtils;

/**
 * Layout which contains the Interstitial View
 */
public class FullscreenLayout extends RelativeLayout {
    Activity activity;
    InterstitialPresenter presenter;

    /**
     * Public so the listeners can read them; they are reset each time a close button or image is
     * added.
     */
    public int closeSize;
    public RelativeLayout.LayoutParams closeParams;
    public RelativeLayout.LayoutParams imageParams;

    /**
     * Non-empty once loadCreative has run, which makes later setupImage calls do nothing.
     */
    String creativeHtml;
    boolean displayed;
    Bitmap landscapeImage;
    Bitmap portraitImage;
    Bitmap closeImage;
    View contentView;

    public FullscreenLayout(Activity activity, InterstitialPresenter presenter) {
        super(activity);
        this.activity = activity;
        this.presenter = presenter;
    }

    View.OnClickListener createUrlClickListener(final String creativeUrl) {
        return new UrlClickListener(this, creativeUrl);
    }

    /**
     * Sized and offset in dp converted to pixels and pinned to the top right; adding it after the
     * content keeps it above the content in drawing order.
     */
    private void addCloseButton(Bitmap close) {
        ImageView imgClose = new ImageView(activity);
        imgClose.setImageBitmap(close);
        imgClose.setOnClickListener(new CloseClickListener(this));
        closeSize = StringUtils.dpToPx(activity, StringUtils.closeButtonSize);
        closeParams = new LayoutParams(closeSize, closeSize);
        int closeOffset = StringUtils.dpToPx(activity, StringUtils.closeButtonMargin);
        closeParams.rightMargin = closeOffset;
        closeParams.topMargin = closeOffset;
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_TOP);
        addView(imgClose,closeParams);
    }

    /**
     * Waits for the layout to be ready
     *
     * @param isCreative: true when the content is a web creative
     */
    private void waitForLayout(final boolean isCreative) {
        // Nothing is registered when the content view has no observer, so the listener's work is
        // then skipped.
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new LayoutListener(this, isCreative));
        }
    }

    private void centerContent() {
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        contentView.setLayoutParams(layoutParams);
    }

    final View.OnClickListener createDefaultClickListener() {
        return new DefaultClickListener(this);
    }

    public RelativeLayout setImages(Bitmap portrait, Bitmap landscape, Bitmap close) {
        this.portraitImage = portrait;
        this.landscapeImage = landscape;
        this.closeImage = close;
        setupImage();
        return this;
    }

    public RelativeLayout loadCreative(String html, String placementId, Bitmap close, boolean isMoPub) {
        // Stored before the view is built so that a later setupImage, for example from
        // AdContainer.pause, leaves the web creative in place.
        this.creativeHtml = html;
        contentView = new AdWebView(activity, this, Rm.AdUnit.INTERSTITIAL, placementId, isMoPub,
                new WebAdEventListener(this, placementId));
        centerContent();
        bringToFront();
        addView(contentView);
        addCloseButton(close);
        waitForLayout(true);
        return this;
    }

    public void close() {
        if (contentView != null) {
            // Posting to the main looper lets close be called from any thread; it is skipped when
            // no content was ever added.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new CloseRunnable(this));
        }
    }

    /**
     * Renders Fullscreen image on Layout
     */
    public void setupImage() {
        // Without creative HTML the image creative is rendered
        if (creativeHtml == null || creativeHtml.isEmpty()) {
            // All views are removed first so repeated calls, such as on pause, replace the content
            // rather than stacking a second image and close button.
            this.removeAllViews();
            this.setBackgroundColor(0xdd000000);
            this.setGravity(Gravity.TOP);
            contentView = new ImageView(activity);
            ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_XY);
            contentView.setOnClickListener(createDefaultClickListener());
            // Orientations other than portrait and landscape leave the image view without a
            // bitmap.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    ((ImageView) contentView).setImageBitmap(this.portraitImage);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    ((ImageView) contentView).setImageBitmap(this.landscapeImage);
                    break;
            }
            this.imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentView, imageParams);
            bringToFront();
            addCloseButton(this.closeImage);
            waitForLayout(false);
        }
    }

}
