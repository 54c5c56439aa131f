/*
 * Drives the caching half of the Rm SDK against the local ad server from RmTestSupport, which logs
 * every request so tests can inspect the fetches and reports after the fact. The flow is initSdk,
 * then a cache call through cacheAndWait, then asserts on the Recorder listener and on the logged
 * requests. Fetches and reports run off the main thread, so every check after them polls with
 * waitUntil or awaitRequest. The placement id picks the server's answer, from success to a 500 or
 * a malformed body. Process-wide state is reset by reflection or by assignment: the AdController
 * singleton, the cached app and device information, and the static settings.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import adserver.AdServer;
import rm.com.android.sdk.RmTestSupport.Recorder;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.cache.HttpClient;
import rm.com.android.sdk.cache.Sha1Util;
import rm.com.android.sdk.core.AdController;
import rm.com.android.sdk.core.Settings;
import rm.com.android.sdk.report.info.AppInformation;
import rm.com.android.sdk.report.info.DeviceInformation;

@RunWith(RobolectricTestRunner.class)
public class RmCacheTest {

    /**
     * Names not listed, such as "custom", fall through to the native custom unit; native standard
     * is asked for at 300x250. It returns once the listener has any call at all.
     */
    private static Recorder cacheAndWait(String unit, String placementId) {
        Recorder listener = new Recorder();
        switch (unit) {
            case "banner": Rm.cacheBanner(placementId, listener); break;
            case "interstitial": Rm.cacheInterstitial(placementId, listener); break;
            case "rewarded": Rm.cacheRewardedVideo(placementId, listener); break;
            case "link": Rm.cacheLink(placementId, listener); break;
            case "standard": Rm.cacheNativeStandard(placementId, 300, 250, listener); break;
            default: Rm.cacheNativeCustom(placementId, listener); break;
        }
        RmTestSupport.waitUntil(() -> !listener.calls().isEmpty());
        return listener;
    }

    /** The app and device information are built once; this makes the next report build them anew. */
    private static void forgetAppAndDeviceInformation() throws Exception {
        // Sets each class's static "instance" field to null.
        for (Class<?> info : Arrays.asList(AppInformation.class, DeviceInformation.class)) {
            Field instance = info.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void initRefusesAnEmptyIdOrNoContextAndCachingBeforeInitFails() throws Exception {
        // Clearing the controller singleton makes the two bad init calls below act on an SDK that
        // was never started.
        Field instance = AdController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RmTestSupport.server();

        // An empty app id and a null context are both refused: the cache call below still fails at
        // once with the init message, with no wait.
        Rm.init(RuntimeEnvironment.getApplication(), "");
        Rm.init(null, "test-app");
        Recorder listener = new Recorder();
        Rm.cacheBanner("before-init", listener);
        assertEquals(Arrays.asList("notReceived:You must call 'rm.init(String appId)' before other rm methods"),
                listener.calls());

        RmTestSupport.initSdk();
        // Once init has really run, the same kind of call reaches the server and is received.
        assertTrue(cacheAndWait("banner", "after-init").has("received"));
    }

    @Test
    public void everyUnitIsCachedFromTheServerAndReportedReceived() throws Exception {
        RmTestSupport.initSdk();
        // Pairs of unit and placement id; the interstitial unit appears twice, the second time for
        // a video placement.
        String[][] units = {{"banner", "c-banner"}, {"interstitial", "c-interstitial"},
                {"interstitial", "c-interstitial-video"}, {"rewarded", "c-rewarded"}, {"link", "c-link"},
                {"standard", "c-standard"}, {"custom", "c-custom"}};
        for (String[] unit : units) {
            assertEquals(unit[1], Arrays.asList("received"), cacheAndWait(unit[0], unit[1]).calls());
            // Each received ad is reported as "ad_received" with analytics t0 and t3.
            JSONObject timing = RmTestSupport.awaitRequest("ad_received", unit[1]).json.getJSONObject("analytics");
            // Whole milliseconds, e.g. "1797366315979"
            assertTrue(timing.toString(), (timing.getString("t0") + timing.getString("t3")).matches("\\d+"));
        }
        assertTrue(Rm.isBannerLoaded("c-banner"));
        assertTrue(AdController.getInstance().isInterstitialReady("c-interstitial"));
        // The video interstitial is not ready itself, but its fallback is, and
        // isInterstitialLoaded still reports it loaded.
        assertFalse(AdController.getInstance().isInterstitialReady("c-interstitial-video"));
        assertTrue(AdController.getInstance().isInterstitialFallbackReady("c-interstitial-video"));
        assertTrue(Rm.isInterstitialLoaded("c-interstitial-video"));
        assertTrue(Rm.isRewardedVideoLoaded("c-rewarded"));
        assertTrue(Rm.isLinkLoaded("c-link"));
        assertTrue(Rm.isNativeStandardLoaded("c-standard"));
        assertTrue(Rm.isNativeCustomLoaded("c-custom"));
    }

    @Test
    public void aLoadedPlacementIsNotFetchedAgain() {
        RmTestSupport.initSdk();
        cacheAndWait("banner", "twice");
        Recorder second = new Recorder();
        // Caching a placement that is already loaded calls the listener not at all and sends no
        // second fetch.
        Rm.cacheBanner("twice", second);
        assertTrue(second.calls().isEmpty());
        int fetches = 0;
        for (AdServer.Request request : RmTestSupport.server().requests()) {
            // A fetch counts only if its route names this placement.
            if ("fetch".equals(request.operation())
                    && "twice".equals(request.json.optJSONObject("route").optString("placementId"))) {
                fetches++;
            }
        }
        assertEquals(1, fetches);
    }

    @Test
    public void aServerErrorOrAMalformedBodyIsNotReceived() {
        RmTestSupport.initSdk();
        Recorder banner = cacheAndWait("banner", "banner-fail");
        assertEquals(Arrays.asList("notReceived:Server response was null"), banner.calls());
        assertFalse(banner.offMain); // like a success, on the main thread
        assertEquals(Arrays.asList("notReceived:Error parsing response body into JSONObject"),
                cacheAndWait("interstitial", "interstitial-malformed").calls());
        assertFalse(Rm.isInterstitialLoaded("interstitial-malformed"));
        // The failed fetch is reported to the app's errors endpoint.
        RmTestSupport.waitUntil(() -> {
            for (AdServer.Request request : RmTestSupport.server().requests()) {
                if (request.path.equals("/api/v4/mobile_apps/test-app/errors.json")
                        && "responseNotOk:500".equals(request.json.optJSONObject("error").optString("campaignId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aFailedErrorReportIsNotReportedAgain() throws Exception {
        RmTestSupport.initSdk();
        // The stand-in answers 404 under /files for anything but its files.
        HttpClient.trafficShieldUrl = RmTestSupport.server().baseUrl() + "/files";
        String errors = "/files/api/v4/mobile_apps/test-app/errors.json";
        cacheAndWait("banner", "banner-fail-errors-unreachable");
        RmTestSupport.waitUntil(() -> RmTestSupport.server().requests().stream().anyMatch(r -> r.path.equals(errors)));
        // Waits for any second report to arrive before counting exactly one.
        Thread.sleep(500);
        assertEquals(1, RmTestSupport.server().requests().stream().filter(r -> r.path.equals(errors)).count());
    }

    @Test
    public void aVideoThatFailsToDownloadIsNotKeptAsCached() throws Exception {
        Activity host = RmTestSupport.initSdk();
        ShadowStatFs.registerStats(host.getFilesDir(), 1024, 1024, 1024); // room for the video file
        ImageDownloader downloader = new ImageDownloader(host);
        String missing = RmTestSupport.server().baseUrl() + "/files/missing.webm"; // answered 404
        // The 404 download must leave no cached path for the URL.
        downloader.cacheIfMissing(missing);
        assertNull(downloader.getCachedPath(missing));

        // A server whose connection ends part way through the video.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request's header lines up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) { }
                    // The chunk header announces 0x400 bytes but only four follow, and closing the
                    // socket cuts the body short.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npart".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            String cut = "http://127.0.0.1:" + server.getLocalPort() + "/files/video.mp4";
            downloader.cacheIfMissing(cut);
            assertNull(downloader.getCachedPath(cut));
        }
        // Files are named by the SHA-1 of the URL's UTF-8 text.
        assertEquals("9747a8f7017f6c02ced15b574d1ac96630206e2f", Sha1Util.sha1("ad \uD83D\uDE00"));
    }

    @Test
    public void httpGetSendsAGet() {
        // The second argument is an empty string; the page must come back from a GET to
        // /landing/get.
        String page = HttpClient.httpGet(RmTestSupport.server().baseUrl() + "/landing/get", "");
        assertTrue(page, page.contains("Landing page"));
        assertTrue(RmTestSupport.server().requests().stream()
                .anyMatch(r -> r.path.equals("/landing/get") && r.method.equals("GET")));
    }

    @Test
    public void reportsAreBuiltFromAnApplicationContextWithNoAppNameStringOrBrowser() throws Exception {
        RmTestSupport.server();
        forgetAppAndDeviceInformation();
        // Location is switched on, yet the asserted location object stays empty; the finally block
        // turns it off again.
        Settings.locationEnabled = true;
        // Its resources hold no "app_name" string; the app's label names it.
        Rm.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public Resources getResources() { return Resources.getSystem(); }
        }, "test-app");
        try {
            cacheAndWait("link", "app-context");
            JSONObject fetch = RmTestSupport.awaitRequest("fetch", "app-context").json;
            // The app name is taken from the application's label, not from a string resource.
            assertEquals("AddApptr SDK", fetch.getJSONObject("app").getString("app_name"));
            assertFalse(fetch.getJSONObject("device").has("browser"));
            assertEquals(0, fetch.getJSONObject("device").getJSONObject("location").length());
        } finally {
            Settings.locationEnabled = false;
            // Cleared again so later reports build the information from the usual context.
            forgetAppAndDeviceInformation();
        }
    }

    @Test
    public void targetingReachesTheSocialSectionOfTheFetch() throws Exception {
        RmTestSupport.initSdk();
        // A UTC calendar with every field cleared holds only the date; month 4 is May because
        // Calendar counts months from 0, hence "1990-05-17".
        GregorianCalendar birthday = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        birthday.clear();
        birthday.set(1990, 4, 17);
        Rm.setUserGender(Rm.RMUserGender.FEMALE);
        Rm.setUserBirthday(birthday);
        Rm.setUserEmail("user@example.org");
        Rm.setUserPage("sports");
        Rm.setUserInterests(Arrays.asList("cars", "music"));
        Rm.setUserAgeRangeMin(20);
        Rm.setUserAgeRangeMax(30);
        cacheAndWait("link", "targeted");

        JSONObject social = RmTestSupport.awaitRequest("fetch", "targeted").json.getJSONObject("social");
        assertEquals("female", social.getString("gender"));
        assertEquals("1990-05-17", social.getString("birthday"));
        assertEquals("user@example.org", social.getString("user_email"));
        assertEquals("sports", social.getString("user_page"));
        // The interests keep their order as a JSON array.
        assertEquals("[\"cars\",\"music\"]", social.getJSONArray("interests").toString());
        assertEquals(20, social.getInt("age_range_min"));
        assertEquals(30, social.getInt("age_range_max"));
    }
}
