/*
 * Supports the SDK tests by starting one AdServer on first use and pointing HttpClient at it. It
 * also initialises Rm on a Robolectric activity, polls a condition while running the main looper,
 * and finds requests the server has recorded. awaitRequest reads the static server field directly,
 * so server() must have run first; initSdk calls it, so any test that begins with initSdk meets
 * that order. Recorder stores listener callbacks as strings under its own lock, so SDK threads can
 * add while the test thread reads.
 */
package rm.com.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import adserver.AdServer;
import rm.com.android.sdk.cache.HttpClient;

/**
 * Shared by the ad SDK's tests: one stand-in ad server per test JVM, an initialised SDK, and a
 * listener that records its callbacks.
 */
public final class RmTestSupport {
    /**
     * Created on the first call and never reset, so every test in the JVM shares one server and
     * its request log; that is why lookups filter by placement id.
     */
    private static AdServer server;

    private RmTestSupport() {
    }

    /**
     * Synchronized so two first calls cannot both construct a server. The base URLs are written on
     * every call, not only on creation, so HttpClient points at this server whenever any caller
     * has just run this.
     */
    public static synchronized AdServer server() {
        if (server == null) {
            try {
                server = new AdServer();
                server.start();
            } catch (Exception e) {
                // Turns a checked failure from construction or start into a test failure, so
                // callers need no throws clause.
                throw new AssertionError(e);
            }
        }
        HttpClient.baseUrl = server.baseUrl();
        // Both URLs go to the same server, so these two HttpClient endpoints reach it.
        HttpClient.trafficShieldUrl = server.baseUrl();
        return server;
    }

    /** An activity of the host app, with the SDK initialised against the stand-in server. */
    public static Activity initSdk() {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's default browser, which the SDK names in its device report.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers the browser as the match for an http VIEW intent, before Rm.init, so it is
        // already there whenever the SDK queries the package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        Rm.init(activity, "test-app");
        return activity;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Deadline is ten seconds past the start.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is what ends the loop on timeout.
                fail("condition not met in time");
            }
            // Runs tasks posted to the main looper, so callbacks that SDK threads post get
            // delivered; the short sleep gives those threads time to work between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first recorded request with this operation for this placement, waiting for it. */
    public static AdServer.Request awaitRequest(final String operation, final String placementId) {
        // A one-element array, because the lambda can only capture effectively final locals.
        final AdServer.Request[] found = new AdServer.Request[1];
        waitUntil(() -> {
            for (AdServer.Request request : server.requests()) {
                if (operation.equals(request.operation())
                        && placementId.equals(request.json.optJSONObject("route").optString("placementId"))) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        // Never null here: waitUntil returns only once the lambda has stored a match, and fails
        // otherwise.
        return found[0];
    }

    /** Records every callback as its name, with the message for failures. */
    public static class Recorder implements RmListener.Cache, RmListener.Get, RmListener.Open, RmListener.ShowRewardedVideo {
        public final List<String> calls = new ArrayList<>();
        /** Whether a callback came on a thread other than the main one. */
        public volatile boolean offMain;

        private synchronized void add(String call) {
            calls.add(call);
            // The |= keeps offMain true once any callback has come off the main thread.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        public synchronized boolean has(String call) {
            return calls.contains(call);
        }

        public synchronized List<String> calls() {
            // Returns a copy, so callers can iterate while callbacks are still being added.
            return new ArrayList<>(calls);
        }

        @Override public void onRmAdNotReceived(String errorMessage) { add("notReceived:" + errorMessage); }
        @Override public void onRmAdReceived() { add("received"); }
        @Override public void onRmAdClicked() { add("clicked"); }
        @Override public void onRmAdDisplayed() { add("displayed"); }
        @Override public void onRmAdDismissed() { add("dismissed"); }
        @Override public void onRmAdFailed(String errorMessage) { add("failed:" + errorMessage); }
        @Override public void onRmRewardedVideoCompleted() { add("completed"); }
    }
}
