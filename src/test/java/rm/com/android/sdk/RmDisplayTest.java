/*
 * Shows cached Rm units in views and activities, then follows impressions, clicks and dismissals
 * to the local ad server and to Robolectric's queue of started activities. Each test inits the
 * SDK, caches its placement with cache(), then gets or shows the unit, placing views with
 * setContentView. Reports and click handling run off the main thread, so tests wait with
 * waitUntil, awaitRequest or nextStarted. Placement ids ending in "webview" open their clicks in
 * an in-app BannerWebView added to the activity's content; the others start a VIEW intent for the
 * landing page. Native graphics is set for the whole class, for the reason given above it.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import rm.com.android.sdk.RmTestSupport.Recorder;
import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.webview.AdWebView;
import rm.com.android.sdk.banner.click.BannerWebView;

// Native graphics: the legacy shadow decodes a file that is not there as a 100x100 bitmap, which
// the SDK would take for an image already cached.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RmDisplayTest {

    /** Caches a unit through Rm and waits for the listener's answer, which must be "received". */
    static void cache(String unit, String placementId) {
        // Any name not matched, "custom" included, caches a native custom unit; standard natives
        // are asked for at 300x250.
        Recorder cache = new Recorder();
        switch (unit) {
            case "banner": Rm.cacheBanner(placementId, cache); break;
            case "interstitial": Rm.cacheInterstitial(placementId, cache); break;
            case "link": Rm.cacheLink(placementId, cache); break;
            case "standard": Rm.cacheNativeStandard(placementId, 300, 250, cache); break;
            default: Rm.cacheNativeCustom(placementId, cache); break;
        }
        RmTestSupport.waitUntil(() -> !cache.calls().isEmpty());
        // The listener must hold exactly one call, and that call must be "received".
        assertEquals("[received]", cache.calls().toString());
    }

    /** The next activity the SDK started from this activity, waiting for it (clicks open off the main thread). */
    static Intent nextStarted(Activity activity) {
        // A one-element array lets the polling lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of this helper
        // consumes one started activity.
        RmTestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static String landing(String placementId) {
        // The server's landing URL for a placement, which the ads use as their click target.
        return RmTestSupport.server().baseUrl() + "/landing/" + placementId;
    }

    static View withText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches, or null when none does.
        return found.isEmpty() ? null : found.get(0);
    }

    static long fetches(String placementId) {
        // Counts the fetch requests whose route names the placement, including the refresh
        // fetches.
        return RmTestSupport.server().requests().stream().filter(r -> "fetch".equals(r.operation())
                && placementId.equals(r.json.optJSONObject("route").optString("placementId"))).count();
    }

    @Test
    public void bannerShowsTheCachedImageAndAClickReportsAndOpensTheBrowser() {
        Activity activity = RmTestSupport.initSdk();
        cache("banner", "banner-image-show");
        Recorder listener = new Recorder();

        RMBannerView banner = Rm.getBanner(activity, "banner-image-show", listener);
        activity.setContentView(banner);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        RmTestSupport.awaitRequest("impression", "banner-image-show");
        ImageView image = (ImageView) banner.getChildAt(0);
        // The cached image is decoded at its full 320 px width.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        RmTestSupport.awaitRequest("click", "banner-image-show");
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(landing("banner-image-show"), browser.getDataString());
        assertTrue(listener.has("clicked"));
        // getBanner refreshes: the click fetches the next banner for the placement.
        RmTestSupport.waitUntil(() -> fetches("banner-image-show") == 2);
    }

    @Test
    public void twoQuickTapsOnARefreshingBannerFetchOneNextBanner() {
        Activity activity = RmTestSupport.initSdk();
        cache("banner", "banner-double-tap");
        Recorder listener = new Recorder();
        RMBannerView banner = Rm.getBanner(activity, "banner-double-tap", listener);
        activity.setContentView(banner);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        View tapped = banner.getChildAt(0);

        // Two taps before the refresh lands must still add only one fetch, two in all.
        tapped.performClick();
        tapped.performClick();
        // The next banner is shown over the tapped one.
        RmTestSupport.waitUntil(() -> banner.getChildCount() == 2
                && listener.calls().lastIndexOf("displayed") > listener.calls().indexOf("displayed"));
        assertEquals(2, fetches("banner-double-tap"));
        // Neither tap may leave a failure with the listener.
        assertFalse(listener.calls().toString(), listener.calls().stream().anyMatch(call -> call.startsWith("failed")));
    }

    @Test
    public void htmlBannerHoldsItsHtmlAndALinkWithClickHandlerWebviewOpensInApp() {
        Activity activity = RmTestSupport.initSdk();
        cache("banner", "banner-html-webview");
        Recorder listener = new Recorder();

        // The no-refresh variant, so the click below fetches nothing.
        RMBannerView banner = Rm.getBannerNoRefresh(activity, "banner-html-webview", listener);
        activity.setContentView(banner);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        AdWebView web = (AdWebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad banner-html-webview"));

        String link = landing("banner-html-webview");
        // A navigation handed to the ad's WebViewClient counts as a click and is reported as one.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        RmTestSupport.awaitRequest("click", "banner-html-webview");
        assertTrue(listener.has("clicked"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The in-app view is added as the last child of the activity's content, so the test polls
        // for it there.
        RmTestSupport.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof BannerWebView);
        BannerWebView inApp = (BannerWebView) content.getChildAt(content.getChildCount() - 1);
        WebView inAppWeb = (WebView) inApp.getChildAt(0);
        assertEquals(link, shadowOf(inAppWeb).getLastLoadedUrl());
        // Nothing is started outside the app for this click.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no store app, a market link opens the app's store page in the view.
        WebViewClient client = shadowOf(inAppWeb).getWebViewClient();
        // From here on, the market intent has no activity to resolve it, so starting it fails and
        // the view loads the web store page instead; the URL carries more parameters after the id.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(inAppWeb, "market://details?id=com.example.game");
        assertTrue(shadowOf(inAppWeb).getLastLoadedUrl(),
                shadowOf(inAppWeb).getLastLoadedUrl().startsWith("http://play.google.com/store/apps/details?id=com.example.game&"));

        // A failed image of the page leaves the view open; the page itself failing closes and destroys it.
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // Errors on parts of the page (mainFrame false) are ignored, while an HTTP error on the
        // main frame removes the view and destroys its WebView.
        client.onReceivedHttpError(inAppWeb, request(false), notFound);
        client.onReceivedError(inAppWeb, request(false), new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "host not found"; }
        });
        assertSame(content, inApp.getParent());
        client.onReceivedHttpError(inAppWeb, request(true), notFound);
        assertNull(inApp.getParent());
        assertTrue(shadowOf(inAppWeb).wasDestroyCalled());
    }

    /** A request of the page's main frame, or of one of its parts. */
    static WebResourceRequest request(boolean mainFrame) {
        // The proxy implements only isForMainFrame; any other method returns null.
        return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(RmDisplayTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> "isForMainFrame".equals(method.getName()) ? mainFrame : null);
    }

    /** showInterstitial's started intent, run as the RmInterstitial it names. */
    static ActivityController<RmInterstitial> showInterstitial(Activity activity, String placementId, Recorder listener) {
        // Robolectric only records the started intent, so the test builds the named RmInterstitial
        // from that intent and waits for "displayed".
        Rm.showInterstitial(activity, placementId, listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RmInterstitial.class.getName(), intent.getComponent().getClassName());
        ActivityController<RmInterstitial> screen = Robolectric.buildActivity(RmInterstitial.class, intent).setup();
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        return screen;
    }

    @Test
    public void interstitialShowsTheImageWithACloseButtonAndCloseDismisses() {
        Activity activity = RmTestSupport.initSdk();
        cache("interstitial", "interstitial-image-show");
        Recorder listener = new Recorder();

        ActivityController<RmInterstitial> shown = showInterstitial(activity, "interstitial-image-show", listener);
        RmInterstitial screen = shown.get();
        RmTestSupport.awaitRequest("impression", "interstitial-image-show");
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        // In portrait the image is 480 px high and the close bitmap 48 px wide.
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        ImageView close = (ImageView) layout.getChildAt(1);
        assertEquals(48, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());

        // Turned to landscape, the same screen shows the landscape image, still with its close button.
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows that the activity takes the change itself instead of being recreated;
        // idling lets it swap in the landscape image, still in the same layout.
        shown.configurationChange();
        assertSame(screen, shown.get());
        shadowOf(Looper.getMainLooper()).idle();
        image = (ImageView) layout.getChildAt(0);
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        close = (ImageView) layout.getChildAt(1);

        // Close must finish the screen, and the listener gets only "displayed" then "dismissed".
        close.performClick();
        RmTestSupport.waitUntil(() -> listener.has("dismissed"));
        assertTrue(screen.isFinishing());
        assertEquals("[displayed, dismissed]", listener.calls().toString());
    }

    @Test
    public void imageInterstitialWithClickHandlerWebviewOpensItsClickInApp() {
        Activity activity = RmTestSupport.initSdk();
        cache("interstitial", "interstitial-image-webview");
        Recorder listener = new Recorder();

        RmInterstitial screen = showInterstitial(activity, "interstitial-image-webview", listener).get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        RmTestSupport.awaitRequest("click", "interstitial-image-webview");
        RmTestSupport.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof BannerWebView);
        // The in-app view opens over the interstitial: the screen stays and no other activity
        // starts.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void htmlInterstitialHoldsItsHtmlAndBackDismisses() {
        Activity activity = RmTestSupport.initSdk();
        cache("interstitial", "interstitial-html-show");
        Recorder listener = new Recorder();

        RmInterstitial screen = showInterstitial(activity, "interstitial-html-show", listener).get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        AdWebView web = (AdWebView) layout.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad interstitial-html-show"));
        assertTrue(layout.getChildAt(1) instanceof ImageView);
        // Finishing the page makes the view load its MRAID set-up script, which shows up as the
        // last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        String script = String.valueOf(shadowOf(web).getLastLoadedUrl());
        assertTrue(script, script.contains("mraid.setPlacementType(\"interstitial\");"));
        assertTrue(script.contains("mraid.fireReadyEvent();"));

        // Back dismisses at once, with no waiting.
        screen.onBackPressed();
        assertTrue(listener.has("dismissed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openLinkFetchesTheClickUrlAndOpensIt() {
        Activity activity = RmTestSupport.initSdk();
        cache("link", "link-open");
        Recorder listener = new Recorder();

        // Opening the link reports a click, starts a VIEW intent for the landing page and uses up
        // the link, so it is no longer loaded.
        Rm.openLink(activity, "link-open", listener);
        RmTestSupport.awaitRequest("click", "link-open");
        assertEquals(landing("link-open"), nextStarted(activity).getDataString());
        assertEquals("[clicked]", listener.calls().toString());
        assertFalse(Rm.isLinkLoaded("link-open"));
    }

    @Test
    public void standardNativeHoldsItsHtmlInAWebView() {
        Activity activity = RmTestSupport.initSdk();
        cache("standard", "native-standard-show");
        Recorder listener = new Recorder();

        ViewGroup nativeView = Rm.getNativeStandard(activity, "native-standard-show", listener);
        activity.setContentView(nativeView);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        RmTestSupport.awaitRequest("impression", "native-standard-show");
        AdWebView web = (AdWebView) nativeView.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad native-standard-show"));
    }

    @Test
    public void customNativeBuildsItsPartsAndAClickReportsAndOpens() {
        Activity activity = RmTestSupport.initSdk();
        cache("custom", "native-custom-show");
        Recorder listener = new Recorder();

        // The custom native is built from its parts: title, description, rating and price text,
        // and an "Install" button.
        View nativeView = Rm.getNativeCustom(activity, "native-custom-show", listener);
        activity.setContentView(nativeView);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        RmTestSupport.awaitRequest("impression", "native-custom-show");
        assertNotNull(withText(nativeView, "Native title native-custom-show"));
        assertNotNull(withText(nativeView, "Native description"));
        assertNotNull(withText(nativeView, "(120)  1.99"));
        Button action = (Button) withText(nativeView, "Install");

        // The button's click is reported and opens the landing page.
        action.performClick();
        RmTestSupport.awaitRequest("click", "native-custom-show");
        assertEquals(landing("native-custom-show"), nextStarted(activity).getDataString());
        assertTrue(listener.has("clicked"));
    }

    @Test
    public void getAndShowOfAPlacementThatIsNotLoadedGiveNothing() {
        Activity activity = RmTestSupport.initSdk();
        Recorder listener = new Recorder();

        // None of these calls has a loaded placement, so each get returns null and show or open do
        // nothing.
        assertNull(Rm.getBanner(activity, "never-cached", listener));
        assertNull(Rm.getNativeStandard(activity, "never-cached", listener));
        assertNull(Rm.getNativeCustom(activity, "never-cached", listener));
        Rm.showInterstitial(activity, "never-cached", listener);
        Rm.openLink(activity, "never-cached", listener);
        RmTestSupport.waitUntil(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is started and the listener gets no callback, not even a failure.
        assertTrue(listener.calls().isEmpty());
    }
}
