/*
 * Robolectric tests of the analytics status check, the handling of queued calls, the no-op factory
 * and the web view setup. Before each test the StatusManager singleton is reset to disabled, never
 * checked, no failures and no purge posted, and its static queue is emptied, because all of these
 * outlive a single test. The status tests run a local HTTP server that answers every path with a
 * fixed state and point StatusFetcher at it. They then start analytics, poll until the background
 * check ends, and flush the main looper so the results are delivered.
 */
package com.ixdenor.analytics.mobile.aol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final StatusManager manager = StatusManager.getInstance();
    private final AtomicInteger runs = new AtomicInteger();
    /**
     * Each queued action that runs increments runs, so a test can count how many ran.
     */
    private final EnableAction count = runs::incrementAndGet;
    private HttpServer server;

    @Before
    public void reset() {
        manager.state = StatusState.DISABLED;
        manager.lastCheckTime = 0;
        manager.failedCheckCount.set(0);
        manager.postScheduled.set(false);
        // pendingCalls is static, so it is cleared on its own.
        StatusManager.pendingCalls.clear();
    }

    @After
    public void stopServer() {
        // server stays null when a test never served or has already stopped it and set it to null.
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(String state) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when baseUrl is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The state is inserted without escaping, so tests pass plain words such as "on" or
            // "off".
            byte[] body = ("{\"state\":\"" + state + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        StatusFetcher.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts analytics, waits until the status checks are done, then delivers their results. */
    private void startAndWait(BooleanSupplier done) throws Exception {
        MoatAnalytics.getInstance().start(RuntimeEnvironment.getApplication());
        // Polls every 10 ms, up to 1000 times (about 10 s), until the condition holds and no check
        // is in progress. Checking checkInProgress as well means a result recorded before the
        // check thread ends is not taken as done. The assert below fails the test on timeout.
        for (int i = 0; i < 1000 && !(done.getAsBoolean() && !manager.checkInProgress.get()); i++) {
            Thread.sleep(10);
        }
        assertFalse(manager.checkInProgress.get());
        // Runs the main-looper tasks the background check queued, such as running or dropping
        // queued calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void factoryHandsOutNoOps() {
        // Calls every tracker method, mostly with null arguments, to show that none of them
        // throws.
        MoatFactory factory = MoatFactory.create();
        NativeDisplayTracker display = factory.createNativeDisplayTracker(null, null);
        display.startTracking();
        display.reportUserInteractionEvent(null);
        display.setListener(null);
        display.stopTracking();
        WebAdTracker web = factory.createWebAdTracker((android.webkit.WebView) null);
        web.setActivity(null);
        web.startTracking();
        web.stopTracking();
        NativeVideoTracker video = factory.createNativeVideoTracker(null);
        video.dispatchEvent(null);
        assertFalse(video.trackVideoAd(null, null, null));
        video.stopTracking();
        // The custom tracker is whatever the supplied lambda returns.
        assertEquals("own no-op", factory.createCustomTracker(() -> "own no-op"));
    }

    @Test
    public void onStatusEnablesAndRunsQueueOnce() throws Exception {
        serve("on");
        manager.runWhenEnabled(count);
        startAndWait(() -> manager.lastCheckTime != 0);
        // With the state "on", the manager becomes enabled, the queued action runs exactly once
        // and the queue is emptied.
        assertEquals(StatusState.ENABLED, manager.state);
        assertEquals(1, runs.get());
        assertTrue(StatusManager.pendingCalls.isEmpty());
    }

    @Test
    public void offStatusDropsQueue() throws Exception {
        serve("off");
        manager.runWhenEnabled(count);
        startAndWait(() -> manager.lastCheckTime != 0);
        // With "off", the queued action is dropped without running.
        assertEquals(StatusState.DISABLED, manager.state);
        assertEquals(0, runs.get());
        assertTrue(StatusManager.pendingCalls.isEmpty());
    }

    @Test
    public void unreachableServerRetriesTenTimesInARow() throws Exception {
        serve("on");
        // Stopping the server leaves baseUrl pointing at a port nothing listens on, so every check
        // fails to connect.
        server.stop(0);
        server = null;
        // A zero delay makes retries follow each other at once. The finally block restores 60000
        // because the singleton is shared between tests.
        manager.retryDelayMs = 0;
        try {
            startAndWait(() -> manager.failedCheckCount.get() == 10);
        } finally {
            manager.retryDelayMs = 60000;
        }
        // Checked after all checks have stopped, so this shows that exactly ten attempts failed
        // and no eleventh was made.
        assertEquals(10, manager.failedCheckCount.get());
        assertEquals(StatusState.DISABLED, manager.state);
    }

    @Test
    public void malformedStatusGivesDisabledDefaults() {
        // Truncated JSON falls back to a disabled state, a sample rate of 200 and a retry limit of
        // 10.
        StatusResponse response = new StatusResponse("{\"state\":");
        assertEquals(StatusState.DISABLED, response.getState());
        assertEquals(200, response.getSampleRate());
        assertEquals(10, response.getRetryLimit());
    }

    @Test
    public void queuePurgesExpiredAndFiveOldestAtFifteen() throws Exception {
        manager.runWhenEnabled(count);
        // Adds a second entry stamped 60 s in the past next to the fresh one.
        StatusManager.pendingCalls.add(new QueuedCall(manager, System.currentTimeMillis() - 60000, count));
        // Moves the main looper's clock forward 60 s, running any purge task posted for that time.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // PurgeTask dropped the expired entry and, one being left, posted itself again.
        assertEquals(1, StatusManager.pendingCalls.size());
        assertTrue(manager.postScheduled.get());
        StatusManager.pendingCalls.clear();
        for (int i = 0; i < 15; i++) {
            manager.runWhenEnabled(count);
        }
        // Takes index 5 as the sixth-oldest entry, which relies on the queue's array order
        // matching insertion order.
        QueuedCall sixth = StatusManager.pendingCalls.toArray(new QueuedCall[0])[5];
        manager.runWhenEnabled(count);
        // With fifteen entries queued, the sixteenth call first drops the five oldest and then
        // adds itself: 15 - 5 + 1 = 11. The former sixth entry is now at the head, and since the
        // state is still disabled, nothing has run.
        assertEquals(11, StatusManager.pendingCalls.size());
        assertSame(sixth, StatusManager.pendingCalls.peek());
        assertEquals(0, runs.get());
    }

    /** Starts analytics with a fresh status, so no check runs, and prepares the web view. */
    private AnalyticsWebView prepareWebView(String partnerCode) {
        // An enabled state with a check time of now counts as a fresh status, so start makes no
        // network check.
        manager.state = StatusState.ENABLED;
        manager.lastCheckTime = System.currentTimeMillis();
        MoatAnalytics.getInstance().start(RuntimeEnvironment.getApplication());
        MoatAnalytics.getInstance().prepareNativeDisplayTracking(partnerCode);
        // Reaches into AnalyticsImpl to get the web view that the prepare call created.
        return ((AnalyticsImpl) MoatAnalytics.getInstance()).webView;
    }

    @Test
    public void webViewRunsReadyStepsOnFirstPageOnly() {
        AnalyticsWebView view = prepareWebView("partner");
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        client.onPageFinished(view.webView, "about:blank");
        // The first page finish runs the ready steps, marking the page finished and ready and
        // passing the partner code on.
        assertTrue(view.pageFinished && view.page.ready);
        assertEquals("partner", view.page.partnerCode);
        // The partner code is cleared and the page finishes again. It stays null, which shows the
        // ready steps do not run a second time.
        view.page.partnerCode = null;
        client.onPageFinished(view.webView, "about:blank");
        assertNull(view.page.partnerCode);
    }

    @Test
    public void webViewWithoutPartnerCodeRunsTheReadyStepOnceThroughPageClient() {
        AnalyticsWebView view = prepareWebView(null);
        WebViewClient client = shadowOf(view.webView).getWebViewClient();
        // With no partner code, the client is exactly PageClient and not a subclass.
        assertSame(AnalyticsWebView.PageClient.class, client.getClass());
        client.onPageFinished(view.webView, "about:blank");
        assertTrue(view.page.ready);
        // ready is reset and the page finishes again. ready stays false, so the ready step ran
        // only once.
        view.page.ready = false;
        client.onPageFinished(view.webView, "about:blank");
        assertFalse(view.page.ready);
    }
}
