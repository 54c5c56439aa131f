/*
 * Builds a custom native ad as a tree of plain Android views from the NativeModel that
 * NativeAdLoader takes from the cache. It reports the impression on the first layout and forwards
 * clicks to the controller. build must run first: it sets root, which onGlobalLayout reads, and
 * registers this object as the layout listener and as the click listener of root and of the action
 * button. The controller supplies the model, the cached bitmaps, the failure notices and the
 * tracking calls.
 */
package rm.com.android.sdk.ads.nativeAd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Locale;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ad.model.NativeModel;
import rm.com.android.sdk.core.StringUtils;

/**
 * Custom native ad: lays out the ad's parts, icon and title over rating and price, then the
 * description, the main image and the call to action. A click anywhere on it is the ad's click.
 */
public class CustomNativeView implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private final String noCreativeError = "No Native creative found";
    /**
     * Icon side and padding are in dp; dpToPx converts them to pixels for the device.
     */
    private final int iconSize = 48;
    private final int padding = 8;

    private Activity activity;
    private NativeAdLoader controller;
    private LinearLayout root;

    public CustomNativeView(Activity activity, NativeAdLoader controller) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * Takes the ad from the cache and returns its view, or null after telling the listener when
     * there is no custom ad. Images come from the files cached with the ad; a missing one is left
     * out.
     */
    public View build() {
        NativeModel model = controller.loadModel(Rm.Native.NATIVE_AD_CUSTOM);
        // loadModel has already told the listener of the failure, so no second notice is sent
        // here.
        if (model == null) {
            return null;
        }
        // A model without a title counts as having no creative: the listener is told and nothing
        // is shown.
        if (StringUtils.isEmpty(model.getTitle())) {
            controller.notifyFailure(noCreativeError);
            return null;
        }

        int pad = StringUtils.dpToPx(activity, padding);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        // Both root and the action button route to onClick, so either one counts as the ad's
        // click.
        root.setOnClickListener(this);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        int icon = StringUtils.dpToPx(activity, iconSize);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(icon, icon);
        iconParams.rightMargin = pad;
        // The icon is a fixed square with a right margin. A missing icon is GONE, so it takes no
        // space and the texts start at the left edge.
        header.addView(createImage(model.getIconImageUrl()), iconParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = createText(model.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(title);

        LinearLayout ratingRow = new LinearLayout(activity);
        ratingRow.setOrientation(LinearLayout.HORIZONTAL);
        // Five stars in steps of 0.1 let a fractional rating show partly filled stars.
        // setIsIndicator keeps the user from changing the rating.
        RatingBar rating = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
        rating.setNumStars(5);
        rating.setStepSize(0.1f);
        rating.setRating((float) model.getRatingStars());
        rating.setIsIndicator(true);
        ratingRow.addView(rating);
        // The row reads the rater count in parentheses, two spaces, then the price with two
        // decimals. Locale.US fixes the decimal point: 1200 raters and a price of 0.99 give "
        // (1200)  0.99".
        ratingRow.addView(createText(" (" + model.getRatingUsers() + ")  "
                + String.format(Locale.US, "%.2f", model.getPrice())));
        texts.addView(ratingRow);
        header.addView(texts);
        root.addView(header);

        root.addView(createText(model.getDescription()));

        ImageView mainImage = createImage(model.getMainImageUrl());
        // adjustViewBounds lets the full-width image take the height that keeps its aspect ratio.
        mainImage.setAdjustViewBounds(true);
        root.addView(mainImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button action = new Button(activity);
        action.setText(model.getCallToAction());
        action.setOnClickListener(this);
        root.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The impression is counted on the first layout of the returned view, not here, so a view
        // that is built but never attached reports nothing.
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return root;
    }

    private TextView createText(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    private ImageView createImage(String url) {
        ImageView view = new ImageView(activity);
        // An empty URL skips the cache lookup. Any missing bitmap makes the view GONE, so it
        // leaves no empty space.
        Bitmap bitmap = StringUtils.isEmpty(url) ? null : controller.loadBitmap(activity, url);
        if (bitmap == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageBitmap(bitmap);
        }
        return view;
    }

    /**
     * The first layout counts the ad as displayed.
     */
    @Override
    public void onGlobalLayout() {
        // Removed first, so the impression and the display are reported once per built view.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        controller.trackImpression();
        controller.onDisplayed();
    }

    @Override
    public void onClick(View v) {
        controller.handleAdClick();
    }
}
