/*
 * Shows a full-screen HTML ad in a WebView with a close button in the top-right corner. The HTML
 * and base URL come from the starting intent in onCreate, and onStart rebuilds the whole view tree
 * each time it runs. A tap on a link that has a host broadcasts AdClicked, opens the link in
 * another app and closes the screen. Every way of closing (the button, the back key or a click)
 * goes through finishActivity, which destroys the WebView and broadcasts ActivityFinish before
 * calling finish. Load errors are only logged, once.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.Utils;

public class CriteoFullscreenActivity extends Activity {
    /**
     * Close button width and height in dp, turned into pixels when the button is laid out.
     */
    private static final int CLOSE_BUTTON_SIZE = 44;
    /**
     * Broadcast action sent by finishActivity each time the screen closes.
     */
    public static final String ActivityFinish = "CRITEO_ACTIVITY_FINISH";
    /**
     * Broadcast action sent when a link with a host is tapped, before the link is opened.
     */
    public static final String AdClicked = "CRITEO_AD_CLICKED";
    /**
     * Intent extra key for the ad HTML; the starting intent must supply it and INTENT_BASE_URL.
     */
    public static final String INTENT_HTML = "Intent_HTML";
    public static final String INTENT_BASE_URL = "Intent_base_URL";

    private WebView webView;
    private FrameLayout adFrame;
    private String baseUrl;
    private String htmlString;
    /**
     * Set by the first WebView, HTTP or SSL error, so only that first error is logged.
     */
    boolean failed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the window title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Values are read once here and reused by every later onStart.
        Intent intent = getIntent();
        baseUrl = intent.getStringExtra(INTENT_BASE_URL);
        htmlString = intent.getStringExtra(INTENT_HTML);
    }


    @SuppressLint({"RtlHardcoded", "SetJavaScriptEnabled"})
    @Override
    protected void onStart() {
        super.onStart();

        // Each onStart builds a new frame and WebView and loads the HTML again. The previous
        // WebView is destroyed first.
        if (webView != null) {
            adFrame.removeView(webView);
            webView.destroy();
        }
        adFrame = new FrameLayout(this);

        // Create WebView (ad)
        webView = new WebView(getApplicationContext());

        // The client handles link taps and logs load errors; see createWebViewClient.
        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP content.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);

        // The base URL is used to resolve relative links in the HTML.
        webView.loadDataWithBaseURL(baseUrl, htmlString, "text/html", "UTF-8", null);

        // Create an 'X' close button
        ImageView closeButton = new ImageView(this);
        closeButton.setImageDrawable(new CloseDrawable());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button ends the screen the same way as the back key and a link tap.
                finishActivity();
            }
        });

        adFrame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // We hardcode here the assumption of a 44x44 dp ad X button in the top right.
        adFrame.addView(closeButton, new FrameLayout.LayoutParams(Utils.convertDpToPixel(this, CLOSE_BUTTON_SIZE), Utils.convertDpToPixel(this, CLOSE_BUTTON_SIZE), Gravity.TOP | Gravity.RIGHT));

        // Installs the new frame as content, replacing the one from any earlier onStart.
        show();
    }

    private void show() {
        setContentView(adFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishActivity so the WebView is destroyed and the finish
        // broadcast is sent.
        finishActivity();
    }

    /**
     * Can run more than once, for example after a link tap; webView is null after the first run,
     * so destruction happens only once, but the broadcast and finish run on every call.
     */
    final void finishActivity() {
        // remove web view from its parent
        ViewGroup parentViewGroup = webView != null ? (ViewGroup) webView.getParent() : null;
        if (parentViewGroup != null) {
            parentViewGroup.removeView(webView);
        }

        if (webView != null) {
            // An exception while destroying is only logged, so the broadcast and finish still
            // happen.
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Exception e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Exception when destroying WebView.", e);
                }
            }
            webView = null;
        }

        // Send notification that the activity is finishing
        Intent intent = new Intent();
        // Sent before finish so listeners learn that the screen is closing.
        intent.setAction(ActivityFinish);
        sendBroadcast(intent);

        finish();
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A URL with a host counts as an ad click; one without a host, such as a
                // javascript: URL, returns false and the WebView loads it itself.
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null) {
                    Intent adClickIntent = new Intent();
                    adClickIntent.setAction(AdClicked);
                    // The click broadcast goes out even if no app can open the URL.
                    sendBroadcast(adClickIntent);

                    // Open a browser window with the url
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(url));
                    try {
                        // If no app can handle the URL, the error is logged and the screen still
                        // closes.
                        startActivity(viewIntent);
                    } catch (ActivityNotFoundException e) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(CriteoFullscreenActivity.this, "No app can open the clicked URL: " + url);
                        }
                    }

                    // Finish the activity
                    finishActivity();
                    // True tells the WebView not to load the URL itself.
                    return true;
                }
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors do not close the screen or notify anyone; they only set failed and log.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!failed) {
                    failed = true;
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(CriteoFullscreenActivity.this, "WebView has encountered an error: " + description);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!failed) {
                    failed = true;
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(CriteoFullscreenActivity.this, "WebView has encountered an error: " + error.getDescription());
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!failed) {
                    failed = true;
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(CriteoFullscreenActivity.this, "WebView has encountered an error: " + errorResponse.toString());
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of the resource with the invalid certificate.
                handler.cancel();
                if (!failed) {
                    failed = true;
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(CriteoFullscreenActivity.this, "WebView has encountered an SSL error: " + error.toString());
                    }
                }
            }
        };
    }
}
