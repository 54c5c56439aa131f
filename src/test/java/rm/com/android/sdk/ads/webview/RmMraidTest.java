package rm.com.android.sdk.ads.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmTestSupport;
import rm.com.android.sdk.RmTestSupport.Recorder;
import rm.com.android.sdk.ads.banner.RMBannerView;

/** mraid:// commands of an HTML banner's page, sent through its web view client. */
@RunWith(RobolectricTestRunner.class)
public class RmMraidTest {
    /**
     * Both fields are set by showHtmlBanner, which each test calls first.
     */
    private Activity activity;
    private RMBannerView banner;

    /** An HTML banner from Rm, shown in the host activity; returns its AdWebView. */
    private AdWebView showHtmlBanner(String placementId) {
        activity = RmTestSupport.initSdk();
        Recorder listener = new Recorder();
        Rm.cacheBanner(placementId, listener);
        // Waits for the cache to finish before fetching the banner, so the banner is built from
        // loaded content.
        RmTestSupport.waitUntil(() -> Rm.isBannerLoaded(placementId));
        banner = Rm.getBannerNoRefresh(activity, placementId, listener);
        activity.setContentView(banner);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        // The banner's first child is taken to be the AdWebView.
        return (AdWebView) banner.getChildAt(0);
    }

    private static void send(AdWebView web, String command) {
        // The shadow returns the client the SDK installed on the web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://" + command);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends from another thread, so that the scripts pushed to the page queue; returns them in order. */
    private static List<String> scriptsFor(AdWebView web, String command) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs earlier tasks first, so none of them end up in the collected scripts.
        looper.idle();
        Thread page = new Thread(() -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://" + command));
        page.start();
        // Joining ensures every task the command posts is queued before the looper is drained.
        page.join();
        List<String> scripts = new ArrayList<>();
        // Records the last loaded URL after each task; a task that loads nothing repeats the
        // previous entry.
        while (!looper.isIdle()) {
            looper.runOneTask();
            scripts.add(shadowOf(web).getLastLoadedUrl());
        }
        return scripts;
    }

    @Test
    public void resizeMovesTheAdOverTheContentAndCloseReturnsIt() {
        AdWebView web = showHtmlBanner("banner-html-mraid-resize");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A 320x50 ad placed 100 px down in its banner (a web view here takes no frame from layout).
        ReflectionHelpers.setField(web, "mTop", 100);
        ReflectionHelpers.setField(web, "mRight", 320);
        ReflectionHelpers.setField(web, "mBottom", 150);

        send(web, "resize?width=300&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=false");
        // Resizing moves the web view out of the banner into the activity content, at the
        // requested 300 px width.
        assertEquals(AdState.RESIZED, web.state);
        assertSame(content, web.getParent());
        assertEquals(300, web.getLayoutParams().width);

        send(web, "close");
        assertEquals(AdState.NORMAL, web.state);
        assertSame(banner, web.getParent());
        // Close puts the web view back in the banner at its original 320x50 frame.
        assertEquals(320, web.getLayoutParams().width);
        assertEquals(50, web.getLayoutParams().height);

        // With no close position the close area goes top-right.
        send(web, "resize?width=300&height=250&offsetX=0&offsetY=0");
        assertEquals(AdState.RESIZED, web.state);
    }

    @Test
    public void expandFillsTheScreenAndExpandWithUrlShowsThatPage() {
        AdWebView web = showHtmlBanner("banner-html-mraid-expand");
        ViewGroup content = activity.findViewById(android.R.id.content);

        send(web, "expand");
        assertEquals(AdState.EXPANDED, web.state);
        assertSame(content, web.getParent());
        // The page keeps the current orientation while expanded; closing gives the activity its own back.
        send(web, "setOrientationProperties?allowOrientationChange=false");
        // While expanded with orientation changes disallowed, the activity gets a fixed
        // orientation.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        send(web, "close");
        assertEquals(AdState.NORMAL, web.state);
        assertSame(banner, web.getParent());
        // Closing sets the orientation back to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        String page = RmTestSupport.server().baseUrl() + "/landing/expanded";
        send(web, "expand?url=" + page);
        // Expanding to a URL fetches that page from the server in the background, so the test
        // waits for both the state and the new view's attachment.
        RmTestSupport.waitUntil(() -> web.state == AdState.EXPANDED_TO_URL && web.expandedView.getParent() == content);
        // The fetched page is shown through loadDataWithBaseURL in a separate expanded view.
        assertTrue(shadowOf(web.expandedView).getLastLoadDataWithBaseURL().data.contains("Landing page"));
        AdWebView expanded = web.expandedView;
        send(web, "close");
        assertEquals(AdState.NORMAL, web.state);
        // Close detaches the expanded view and returns the banner's own web view to the banner.
        assertEquals(null, expanded.getParent());
        assertSame(banner, web.getParent());

        // Back on the page's own view closes it too; a later expand closes by its close button.
        send(web, "expand?url=" + page);
        RmTestSupport.waitUntil(() -> web.state == AdState.EXPANDED_TO_URL && web.expandedView.getParent() == content);
        // Back is handled before the IME on the expanded view, and it returns the ad to NORMAL.
        web.expandedView.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AdState.NORMAL, web.state);
        send(web, "expand");
        // The close button the SDK adds for a plain expand also returns it to NORMAL.
        web.closeButton.performClick();
        assertEquals(AdState.NORMAL, web.state);
        assertSame(banner, web.getParent());
    }

    @Test
    public void closeInTheDefaultStateReleasesTheBanner() {
        AdWebView web = showHtmlBanner("banner-html-mraid-close");

        send(web, "close");
        // Close in the default state removes the web view from the banner, leaving it empty.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void commandsThatCannotRunReportAnErrorToThePage() throws InterruptedException {
        AdWebView web = showHtmlBanner("banner-html-mraid-errors");

        // The host app holds no storage permission.
        List<String> scripts = scriptsFor(web, "storePicture?uri=" + RmTestSupport.server().baseUrl() + "/files/main-300x160-00838f.png");
        // The error event comes first, then nativeCallComplete for the same command.
        assertTrue(scripts.toString(), scripts.get(0).contains("mraid.fireErrorEvent(\"Store picture is not supported\",\"storePicture\")"));
        assertTrue(scripts.get(1).contains("mraid.nativeCallComplete(\"storePicture\")"));

        scripts = scriptsFor(web, "resize?width=5000&height=250&offsetX=0&offsetY=0&customClosePosition=top-right");
        // A width of 5000 is rejected with an error event, and the state stays NORMAL.
        assertTrue(scripts.toString(), scripts.get(0).contains("mraid.fireErrorEvent(\"Resize rejected\",\"resize\")"));
        assertEquals(AdState.NORMAL, web.state);

        scripts = scriptsFor(web, "launchRockets");
        // An unknown command is answered with an error that names the command.
        assertTrue(scripts.toString(), scripts.get(0).contains("mraid.fireErrorEvent(\"Unknown command\",\"launchRockets\")"));
    }
}
