/*
 * Tests the video interstitial and the rewarded video end to end against the shared AdServer.
 * show() initialises the SDK, caches a placement and checks that the first callback is "received".
 * It then asks Rm to show the ad and builds the RmInterstitial itself from the Intent the host
 * recorded, since Robolectric launches no activity. The helpers reach the AdView and its VideoView
 * through the content view, move playback with a seek plus looper time, send a back press, and
 * find dialog buttons by their label text. Each test uses its own placement id, so the requests it
 * looks for are not mixed with other tests' requests.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import rm.com.android.sdk.RmTestSupport.Recorder;
import rm.com.android.sdk.ads.view.AdView;

/** The video interstitial and the rewarded video: cached, then shown through Rm. */
@RunWith(RobolectricTestRunner.class)
public class RmVideoTest {

    /**
     * Matched exactly against the dialog's TextViews by withText.
     */
    private static final String WATCH = "Watch the whole video to earn your reward?";
    private static final String SKIP = "Close now and lose your reward?";

    /** Caches the ad, shows it through Rm and builds the RmInterstitial that the show started. */
    private static RmInterstitial show(boolean rewarded, String placementId, Recorder listener) {
        Activity host = RmTestSupport.initSdk();
        ShadowStatFs.registerStats(host.getFilesDir(), 1024, 1024, 1024); // room for the video file
        if (rewarded) Rm.cacheRewardedVideo(placementId, listener);
        else Rm.cacheInterstitial(placementId, listener);
        // Waits for any callback, then requires exactly "received", so a notReceived shows its
        // message in the assertion failure.
        RmTestSupport.waitUntil(() -> !listener.calls().isEmpty());
        assertEquals(Collections.singletonList("received"), listener.calls());
        if (rewarded) Rm.showRewardedVideo(host, placementId, listener);
        else Rm.showInterstitial(host, placementId, listener);
        // The shadow records the Intent instead of starting it; building the activity from it
        // gives RmInterstitial the extras Rm put in.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(RmInterstitial.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RmInterstitial.class, started).setup().get();
    }

    private static AdView adView(Activity activity) {
        // Takes the AdView to be the first child of the activity's content view.
        return (AdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ShadowVideoView video(Activity activity) {
        return shadowOf(adView(activity).getVideoView());
    }

    /** Plays the video to this second on the main looper's clock: the stand-in's skip time is 5. */
    private static void playTo(Activity activity, int second) {
        // Seeks the shadow video and advances the main looper clock by the same amount, so timed
        // tasks the SDK posted run; playTo(activity, 5) seeks to 5000 ms and advances 5 s.
        adView(activity).getVideoView().seekTo(second * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(second));
    }

    private static void pressBack(Activity activity) {
        // Sends a full press, key down and then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The view in this tree that shows this text, or null. */
    private static View withText(View view, String text) {
        // Depth-first search that returns the first match in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The instanceof test in the condition makes a leaf view run zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Dialog dialog, String label) {
        // A missing label makes withText return null and the click throw, which fails the test.
        withText(dialog.getWindow().getDecorView(), label).performClick();
    }

    /** The dialog on screen, which must show this message. */
    private static Dialog dialogShowing(String message) {
        // The most recently shown dialog, which must exist, still be showing and hold the message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog.getWindow().getDecorView(), message));
        return dialog;
    }

    @Test
    public void videoInterstitialPlaysTheCachedFileAndEndsOnCompletion() {
        Recorder listener = new Recorder();
        RmInterstitial activity = show(false, "interstitial-video-complete", listener);
        ShadowVideoView video = video(activity);
        // START means playback was started; the path check shows it plays a file that exists on
        // disk.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(video.getVideoPath(), new File(video.getVideoPath()).isFile());
        assertTrue(listener.has("displayed"));
        // Fails after ten seconds if no impression for this placement reaches the server.
        RmTestSupport.awaitRequest("impression", "interstitial-video-complete");

        // Fires the completion listener by hand with no MediaPlayer, since the shadow never
        // reaches the end itself.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Dismissed must be the last callback, after received and displayed.
        assertEquals("dismissed", listener.calls().get(listener.calls().size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoInterstitialCloseButtonReportsTheCloseAndEnds() {
        Recorder listener = new Recorder();
        RmInterstitial activity = show(false, "interstitial-video-close", listener);
        // Takes the close control to be the AdView's second child.
        View close = adView(activity).getChildAt(1); // beside the video
        assertEquals(View.INVISIBLE, close.getVisibility());
        // At 4 s the close stays hidden; at the 5 s skip time it appears.
        playTo(activity, 4);
        assertEquals(View.INVISIBLE, close.getVisibility());
        playTo(activity, 5);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();

        assertTrue(listener.calls().toString(), listener.has("dismissed"));
        assertTrue(activity.isFinishing());
        // Closing also hides the AdView.
        assertEquals(View.GONE, adView(activity).getVisibility());
        // The close time report is sent in the background, so the test polls for a "time" request
        // whose route carries this placement and event "close".
        RmTestSupport.waitUntil(() -> RmTestSupport.server().requests().stream().anyMatch(r -> "time".equals(r.operation())
                && "interstitial-video-close".equals(r.json.optJSONObject("route").optString("placementId"))
                && "close".equals(r.json.optJSONObject("route").optString("event"))));
    }

    @Test
    public void rewardedVideoAsksFirstThenPlaysAndRewardsOnce() {
        Recorder listener = new Recorder();
        RmInterstitial activity = show(true, "rewarded-video-complete", listener);
        // The rewarded flow asks before it plays: the ad stays hidden and silent and no
        // "displayed" fires until the user agrees.
        Dialog watch = dialogShowing(WATCH);
        assertEquals(View.INVISIBLE, adView(activity).getVisibility());
        assertFalse(adView(activity).getVideoView().isPlaying());
        assertFalse(listener.has("displayed"));

        // Agreeing starts playback, shows the ad and reports "displayed".
        click(watch, "WATCH");
        assertFalse(watch.isShowing());
        ShadowVideoView video = video(activity);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, adView(activity).getVisibility());
        assertTrue(new File(video.getVideoPath()).isFile());
        assertTrue(listener.has("displayed"));

        video.getOnCompletionListener().onCompletion(null);
        // Exactly one "completed" after completion, so the reward is not granted twice.
        assertEquals(1, Collections.frequency(listener.calls(), "completed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheWatchDialogEndsWithoutTheReward() {
        Recorder cancelled = new Recorder();
        RmInterstitial activity = show(true, "rewarded-video-cancel", cancelled);
        // Cancelling the dialog and pressing "No, thanks" are two separate ways to refuse, each
        // checked on a fresh show with its own placement and recorder.
        dialogShowing(WATCH).cancel();
        RmTestSupport.waitUntil(() -> cancelled.has("dismissed")); // the cancel is posted
        assertFalse(cancelled.has("completed"));
        assertFalse(cancelled.has("displayed"));
        assertTrue(activity.isFinishing());

        Recorder refused = new Recorder();
        activity = show(true, "rewarded-video-nothanks", refused);
        // Unlike the cancel, this click needs no wait: "dismissed" is already recorded when the
        // click returns.
        click(dialogShowing(WATCH), "No, thanks");
        assertTrue(refused.calls().toString(), refused.has("dismissed"));
        assertFalse(refused.has("completed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringPlaybackShowsTheSkipMessageWhoseButtonResumes() {
        Recorder listener = new Recorder();
        RmInterstitial activity = show(true, "rewarded-video-back", listener);
        Dialog watch = dialogShowing(WATCH);
        click(watch, "WATCH");

        // Before the skip time back does nothing.
        pressBack(activity);
        // Still the watch dialog, so the early back press opened no skip dialog.
        assertSame(watch, ShadowDialog.getLatestDialog());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        playTo(activity, 5);
        // After the skip time, back pauses the video, hides the ad and asks, without finishing the
        // activity.
        pressBack(activity);
        Dialog skip = dialogShowing(SKIP);
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
        assertEquals(View.INVISIBLE, adView(activity).getVisibility());
        assertFalse(activity.isFinishing());

        // OK resumes playback and shows the ad again, with neither reward nor dismissal reported.
        click(skip, "OK");
        assertFalse(skip.isShowing());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        assertEquals(View.VISIBLE, adView(activity).getVisibility());
        assertFalse(activity.isFinishing());
        assertFalse(listener.has("completed"));
        assertFalse(listener.has("dismissed"));

        // Cancelling the skip message closes the video without the reward.
        pressBack(activity);
        dialogShowing(SKIP).cancel();
        RmTestSupport.waitUntil(() -> listener.has("dismissed") || listener.has("completed")); // the cancel is posted
        assertFalse(listener.has("completed"));
        // Cancelling stops the video and finishes without a reward.
        assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedModelMissingARequiredFieldFailsAndCloses() {
        Recorder listener = new Recorder();
        RmInterstitial activity = show(true, "rewarded-novast", listener);
        // Index 1 because show() already checked that index 0 is "received"; the failure comes
        // from the show, before any dialog or "displayed".
        assertEquals("failed:No Video creative found", listener.calls().get(1));
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(listener.has("displayed"));
    }
}
