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

/**
 * Full-screen activity that shows the HTML passed under INTENT_HTML in a WebView. It reports
 * closing and clicks by broadcasting the ActivityFinish and AdClicked actions.
 */
public class RubiconFullscreenActivity extends Activity {
  public static final String ActivityFinish = "RUBICON_ACTIVITY_FINISH";
  public static final String AdClicked = "RUBICON_AD_CLICKED";
  public static final String INTENT_HTML = "Intent_HTML"; // name of Intent key, value is HTML code
  private static final int CLOSE_BUTTON_SIZE = 44;

  private FrameLayout adFrame;
  private WebView webView;

  private String htmlString;

  /**
   * Set by the first load, HTTP or SSL error, so only that first error is logged. Nothing shown
   * ever resets it.
   */
  boolean failed;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    htmlString = getIntent().getStringExtra(INTENT_HTML);
  }

  @SuppressLint({ "RtlHardcoded", "SetJavaScriptEnabled" }) @Override
  protected void onStart() {
    super.onStart();
    // The frame and WebView are built in onStart, not onCreate, so every onStart builds new views
    // and loads the HTML again. The previous WebView is destroyed first.
    if (webView != null) {
      adFrame.removeView(webView);
      webView.destroy();
    }
    adFrame = new FrameLayout(this);

    webView = new WebView(getApplicationContext());

    webView.setWebViewClient(createWebViewClient());
    webView.getSettings().setLoadWithOverviewMode(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

    ImageView crossImage = new ImageView(this);
    crossImage.setImageDrawable(new CloseDrawable());
    crossImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishActivity();
      }
    });

    adFrame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // Added after the WebView so the 44dp close button is drawn above the ad, pinned to the
    // top-right corner.
    adFrame.addView(crossImage, new FrameLayout.LayoutParams(Utils.convertDpToPixel(this, CLOSE_BUTTON_SIZE), Utils.convertDpToPixel(this, CLOSE_BUTTON_SIZE), Gravity.RIGHT | Gravity.TOP));

    show();
  }

  private void show() {
    setContentView(adFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void onBackPressed() {
    // on back press, call this method to clean up and close
    finishActivity();
  }

  /**
   * Every close path runs through here: close button, back key and ad click. The WebView is
   * detached and destroyed only if it still has a parent. The finish broadcast always goes out
   * before finish().
   */
  final void finishActivity() {
    // clean up and close
    ViewGroup parent = (ViewGroup) webView.getParent();
    if (parent != null) {
      webView.stopLoading();
      parent.removeView(webView);
      webView.destroy();
    }
    // broadcast that the activity is finishing
    Intent intent = new Intent();
    intent.setAction(RubiconFullscreenActivity.ActivityFinish);
    sendBroadcast(intent);

    finish();
  }

  private WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // click happened: send confirmation, open url with implicit intent
        boolean handled = false;
        Uri uri = Uri.parse(url);
        // Only a URL with a host counts as a click: it sends AdClicked, opens the URL outside the
        // app and closes this activity. URLs without a host, such as about:blank, are left to the
        // WebView.
        if (uri.getHost() != null) {
          // send click confirmation
          Intent intent = new Intent();
          intent.setAction(RubiconFullscreenActivity.AdClicked);
          sendBroadcast(intent);

          Intent viewIntent = new Intent(Intent.ACTION_VIEW);
          viewIntent.setData(Uri.parse(url));
          try {
            startActivity(viewIntent);
          } catch (ActivityNotFoundException e) {
            if (Logger.isLoggable(Log.ERROR)) {
              Logger.e(RubiconFullscreenActivity.this, "No app can open the clicked URL: " + url);
            }
          }
          handled = true;

          finishActivity();
        }
        return handled;
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        /* Gets called when a loading error happens, logging this is the reason we override this
         * method
         */
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (!failed) {
          failed = true;
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(RubiconFullscreenActivity.this, "WebView has encountered an error: " + description);
          }
        }
      }

      @TargetApi(Build.VERSION_CODES.M) @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        /* Gets called when a loading error happens, logging this is the reason we override this
         * method
         */
        super.onReceivedError(view, request, error);

        if (!failed) {
          failed = true;
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(RubiconFullscreenActivity.this, "WebView has encountered an error: " + error.getDescription());
          }
        }
      }

      @TargetApi(Build.VERSION_CODES.M) @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        /* Gets called when an HTTP error happens, logging this is the reason we override this
         * method
         */
        super.onReceivedHttpError(view, request, errorResponse);

        if (!failed) {
          failed = true;
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(RubiconFullscreenActivity.this, "WebView has encountered an error: " + errorResponse.toString());
          }
        }
      }

      @TargetApi(Build.VERSION_CODES.M) @Override
      public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        /* Gets called when an SSL error happens; the load is cancelled and our own message
         * is logged.
         */
        handler.cancel();

        if (!failed) {
          failed = true;
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.e(RubiconFullscreenActivity.this, "WebView has encountered an SSL error: " + error.toString());
          }
        }
      }
    };
  }
}
