/*
 * Plays the device and the user for ExampleActivity under Robolectric. It calls the units in a
 * fixed order and follows each call with await on the line that call should produce. await idles
 * the main looper and starts any activity that the app or the topmost started activity asked for,
 * so dialogs, full-screen units and the consent screen come alive; top() and find() then let the
 * run press back, tap buttons or end a video. A step with no answer within 10 s is added to
 * missing rather than failing at once. One assertion at the end then reports all such steps
 * together. The if blocks skip the follow-up actions of a step that never appeared, since they
 * would act on nothing.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.R;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rm.com.android.sdk.RmTestSupport;

/**
 * Runs the example: mvn -q test -Dtest=ExampleRun (left out of the normal test run). It plays the
 * device and the user for {@link ExampleActivity}: starts the stand-in servers, the activity and
 * each activity that it starts, taps and presses back, and fails if a step's line never came.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Set once the activity is built; await reads app.lines, so await needs it set.
     */
    private ExampleActivity app;
    /**
     * Activities started through await, in start order; the last is what top() returns.
     */
    private final List<Activity> started = new ArrayList<>();
    /**
     * Names of awaited steps that timed out; the final assertion requires it to be empty.
     */
    private final List<String> missing = new ArrayList<>();
    /**
     * Request paths the status server received, filled by its handler and polled by the analytics
     * step.
     */
    private final List<String> statusAsked = new ArrayList<>();

    @Test
    public void run() throws Exception {
        System.out.println("stand-in ad server: " + RmTestSupport.server().baseUrl());
        // The analytics' status server, always "on", at the status fetcher's base URL setting.
        HttpServer status = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each path, then answers 200 with a fixed body.
        status.createContext("/", exchange -> {
            statusAsked.add(exchange.getRequestURI().getPath());
            // 14 is the byte length of {"state":"on"}: 7 for "state" with its quotes, 4 for "on"
            // with its quotes, plus the two braces and the colon. Changing the body means changing
            // this length.
            exchange.sendResponseHeaders(200, 14);
            exchange.getResponseBody().write("{\"state\":\"on\"}".getBytes("UTF-8"));
            exchange.close();
        });
        status.start();
        // baseUrl is a static field, hence set with a null target; it is set before the activity
        // is built, so every later step sees it.
        Field base = Class.forName("com.ixdenor.analytics.mobile.aol.StatusFetcher").getDeclaredField("baseUrl");
        base.setAccessible(true);
        // Binding to port 0 let the system pick a free port, which is read back here through
        // getAddress().
        base.set(null, "http://127.0.0.1:" + status.getAddress().getPort() + "/");
        // The device's default browser, which the SDK names in its device report.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers the ResolveInfo for an ACTION_VIEW intent on a bare http URI, so a package
        // manager lookup for that intent finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);

        // setup() takes the activity through create, start and resume, so the onCreate calls have
        // run before banner().
        app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        app.banner();
        await("banner: displayed");
        app.interstitial();
        // Back is pressed only if the interstitial appeared; with no activity started, top() would
        // throw on an empty list.
        if (await("interstitial: displayed")) {
            top().onBackPressed();
            await("interstitial: dismissed");
        }
        app.rewardedVideo();
        // Waits for any dialog, then taps its last text view.
        if (await("the watch dialog", () -> ShadowDialog.getLatestDialog() != null)) {
            tapLast(ShadowDialog.getLatestDialog());
        }
        if (await("rewarded video: displayed")) {
            app.print("device: the video plays to its end");
            // Calls the first VideoView's completion listener directly with a null player; get(0)
            // throws if the top window holds no VideoView.
            shadowOf((VideoView) find(top().getWindow().getDecorView(), VideoView.class).get(0))
                    .getOnCompletionListener().onCompletion(null);
            await("rewarded video: completed");
        }
        app.link();
        await("link: clicked");
        app.nativeStandard();
        await("native standard: displayed");
        app.nativeCustom();
        await("native custom: displayed");

        app.consent();
        // The condition checks started first, since top() throws on an empty list.
        if (await("the consent screen's purposes", () -> !started.isEmpty()
                && top().findViewById(R.id.purposesListView) != null
                && top().findViewById(R.id.purposesListView).getVisibility() == View.VISIBLE)) {
            ListView purposes = top().findViewById(R.id.purposesListView);
            app.print("consent: the screen shows " + purposes.getAdapter().getCount() + " purposes; the user saves");
            top().findViewById(R.id.saveConsentSettingsButton).performClick();
        }
        app.adapter();
        await("inneractive banner: loaded");
        app.analytics();
        if (await("a status request", () -> !statusAsked.isEmpty())) {
            app.print("analytics: started; it asked the status server for " + statusAsked.get(0));
        }
        // Stops the server before the assertion, so a failing assertion does not leave it running.
        status.stop(0);
        // Comparing with an empty list makes the failure message name every missed step.
        assertEquals("steps with no answer", new ArrayList<String>(), missing);
    }

    /**
     * Throws IndexOutOfBoundsException when no activity has started yet.
     */
    private Activity top() {
        return started.get(started.size() - 1);
    }

    /** The user taps a dialog's last (positive) button. */
    private void tapLast(Dialog dialog) {
        // Collects, depth-first, every TextView under the dialog's window, buttons included
        // because Button extends TextView; the last one found is tapped.
        List<View> texts = find(dialog.getWindow().getDecorView(), TextView.class);
        StringBuilder line = new StringBuilder("device: a dialog shows");
        for (View text : texts) line.append(" \"").append(((TextView) text).getText()).append('"');
        app.print(line + "; the user taps the last");
        // Throws if the dialog holds no TextView at all.
        texts.get(texts.size() - 1).performClick();
    }

    /**
     * Depth-first, each parent before its children; for a view that is not a ViewGroup, the
     * instanceof test ends the loop at once.
     */
    private static List<View> find(View view, Class<? extends View> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * Waits for this exact line in app.lines; the same text is what missing records on a timeout.
     */
    private boolean await(String line) throws Exception {
        return await(line, () -> app.lines.contains(line));
    }

    /** Runs the main looper until the condition holds (10 s at most), starting activities as Android does. */
    private boolean await(String what, BooleanSupplier condition) throws Exception {
        // Polls every 10 ms until 10 000 ms of wall time have passed.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Runs everything queued on the main looper, so posted callbacks fire before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Checks both the app and the topmost started activity, since either may start the
            // next one. While none has started, both entries are app, so the second poll may take
            // a second queued intent.
            for (Activity from : new Activity[] {app, started.isEmpty() ? app : top()}) {
                Intent intent = shadowOf(from).getNextStartedActivity();
                // An intent with no component is implicit, like opening a link, so it is only
                // printed and never started.
                if (intent != null && intent.getComponent() == null) {
                    app.print("device: opens " + intent.getData());
                } else if (intent != null) {
                    // An explicit intent becomes a real activity of the named class, built with
                    // that intent and with setup() run; it becomes the new top.
                    started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get());
                }
            }
            if (condition.getAsBoolean()) return true;
        }
        // On timeout the step is recorded and a line printed, and the run goes on so later steps
        // still execute.
        missing.add(what);
        app.print("(no " + what + " within 10 s)");
        return false;
    }
}
