/*
 * Checks that the two fullscreen HTML activities show the HTML they are given and broadcast their
 * finish action on every way they close. start() launches an activity with the HTML in the
 * "Intent_HTML" extra and returns its root frame, whose child 0 is the WebView and child 1 the
 * close ImageView. check() then runs four fresh activities in turn: close button, back press, a
 * link handed to the WebViewClient, and a market link with activity checking on. The expected
 * lists show that broadcasts pile up across all activities of one test, so each list repeats the
 * earlier finishes.
 */
package com.taltator.addapptr.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.taltator.addapptr.ad.fullscreens.CriteoFullscreenActivity;
import com.taltator.addapptr.ad.fullscreens.RubiconFullscreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivitiesTest {

  /**
   * Compared by exact equality with the data passed to loadDataWithBaseURL, so the activity must
   * hand the extra to the WebView unchanged, quotes and percent sign included.
   */
  private static final String HTML = "<p style=\"color:#c00\">50% off</p>";

  @Test public void rubiconShowsTheHtmlAndEachCloseBroadcasts() {
    check(RubiconFullscreenActivity.class, RubiconFullscreenActivity.ActivityFinish, RubiconFullscreenActivity.AdClicked);
  }

  @Test public void criteoShowsTheHtmlAndEachCloseBroadcasts() {
    check(CriteoFullscreenActivity.class, CriteoFullscreenActivity.ActivityFinish, CriteoFullscreenActivity.AdClicked);
  }

  /**
   * Native graphics makes the drawable really paint into the bitmap; of the 40,000 pixels, more
   * than 100 must come out pure white.
   */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Test public void closeButtonShowsAWhiteWordOnItsDisc() {
    Drawable close = ((ImageView) start(RubiconFullscreenActivity.class).getChildAt(1)).getDrawable();
    Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    close.setBounds(0, 0, 200, 200);
    close.draw(new Canvas(bitmap));
    int[] pixels = new int[200 * 200];
    bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
    assertTrue(Arrays.stream(pixels).filter(pixel -> pixel == Color.WHITE).count() > 100);
  }

  /**
   * setup() runs create, start and resume; child 0 of android.R.id.content is the view the
   * activity set as its content.
   */
  private static ViewGroup start(Class<? extends Activity> type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Intent_HTML", HTML);
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /**
   * The frame was built with the activity as its context, which is why this cast holds.
   */
  private static Activity activityOf(ViewGroup frame) {
    return (Activity) frame.getContext();
  }

  private static List<String> broadcasts(Activity activity) {
    List<String> actions = new ArrayList<>();
    for (Intent intent : shadowOf(activity).getBroadcastIntents()) {
      actions.add(intent.getAction());
    }
    return actions;
  }

  private static void check(Class<? extends Activity> type, String finishAction, String clickAction) {
    ViewGroup frame = start(type);
    WebView webView = (WebView) frame.getChildAt(0);
    ShadowWebView shadow = shadowOf(webView);
    assertEquals(HTML, shadow.getLastLoadDataWithBaseURL().data);
    ((ImageView) frame.getChildAt(1)).performClick();
    assertTrue(activityOf(frame).isFinishing());
    assertEquals(List.of(finishAction), broadcasts(activityOf(frame)));

    frame = start(type);
    // Back is the second way out and adds a second finish, with nothing else.
    activityOf(frame).onBackPressed();
    assertTrue(activityOf(frame).isFinishing());
    assertEquals(List.of(finishAction, finishAction), broadcasts(activityOf(frame)));

    frame = start(type);
    webView = (WebView) frame.getChildAt(0);
    // about:blank is left to the WebView and must not finish the activity, so the ad's own page
    // can load.
    assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "about:blank"));
    assertFalse(activityOf(frame).isFinishing());
    // Any other link is taken over: the click action is broadcast before the finish action, and a
    // VIEW intent for the link is started.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://ads.example/click"));
    assertTrue(activityOf(frame).isFinishing());
    assertEquals(List.of(finishAction, finishAction, clickAction, finishAction), broadcasts(activityOf(frame)));
    Intent opened = shadowOf(activityOf(frame)).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://ads.example/click", opened.getDataString());

    // With checking on, starting an activity that nothing resolves fails; a market link with no
    // store app must still return true and finish the activity.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    frame = start(type);
    webView = (WebView) frame.getChildAt(0);
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=ad"));
    assertTrue(activityOf(frame).isFinishing());
  }
}
