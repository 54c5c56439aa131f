package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rm.com.android.sdk.RmTestSupport.Recorder;
import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.ads.webview.AdWebView;
import rm.com.android.sdk.banner.click.BannerWebView;

@RunWith(RobolectricTestRunner.class)
public class RmDisplayTest {

    /** Caches a unit through Rm and waits for the listener's answer, which must be "received". */
    static void cache(String unit, String placementId) {
        Recorder cache = new Recorder();
        switch (unit) {
            case "banner": Rm.cacheBanner(placementId, cache); break;
            case "interstitial": Rm.cacheInterstitial(placementId, cache); break;
            case "link": Rm.cacheLink(placementId, cache); break;
            case "standard": Rm.cacheNativeStandard(placementId, 300, 250, cache); break;
            default: Rm.cacheNativeCustom(placementId, cache); break;
        }
        RmTestSupport.waitUntil(() -> !cache.calls().isEmpty());
        assertEquals("[received]", cache.calls().toString());
    }

    /** The next activity the SDK started from this activity, waiting for it (clicks open off the main thread). */
    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        RmTestSupport.waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    static String landing(String placementId) {
        return RmTestSupport.server().baseUrl() + "/landing/" + placementId;
    }

    static long fetches(String placementId) {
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
    public void htmlBannerHoldsItsHtmlAndALinkWithClickHandlerWebviewOpensInApp() {
        Activity activity = RmTestSupport.initSdk();
        cache("banner", "banner-html-webview");
        Recorder listener = new Recorder();

        RMBannerView banner = Rm.getBannerNoRefresh(activity, "banner-html-webview", listener);
        activity.setContentView(banner);
        RmTestSupport.waitUntil(() -> listener.has("displayed"));
        AdWebView web = (AdWebView) banner.getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad banner-html-webview"));

        String link = landing("banner-html-webview");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        RmTestSupport.awaitRequest("click", "banner-html-webview");
        assertTrue(listener.has("clicked"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        RmTestSupport.waitUntil(() -> content.getChildAt(content.getChildCount() - 1) instanceof BannerWebView);
        BannerWebView inApp = (BannerWebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(link, shadowOf((android.webkit.WebView) inApp.getChildAt(0)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
