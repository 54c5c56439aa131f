/*
 * Controls the full-screen video of an AdView, acting as its completion and error listener and as
 * the target of the view's hooks. The constructor loads the model, which the view turns into
 * images and a video path. playVideo then starts playback and, the first time, records the
 * impression and starts the view's close timer. stopVideo and startVideo share the stopped and
 * position fields, so a released player reopens where it stopped. onFinished and onError end the
 * ad by finishing the activity.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.RewardedVideoModel;
import rm.com.android.sdk.ad.model.VideoModel;
import rm.com.android.sdk.ads.provider.AdProvider;
import rm.com.android.sdk.banner.click.BannerClickHandler;
import rm.com.android.sdk.core.AdEvent;
import rm.com.android.sdk.core.AdEventTracker;
import rm.com.android.sdk.core.TrackingEvent;
import rm.com.android.sdk.report.DeviceReporter;

/**
 * Video View: drives the full-screen video of an AdView. It takes the model out of the cache, plays,
 * pauses and stops the video, and tells the listener and the server what happened. This base plays
 * the interstitial's fallback video at once; RewardedVideoPresenter adds the dialogs and the reward.
 */
public class AdPresenter extends AdProvider implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    protected Activity activity;
    protected AdView adView;
    protected String placementId;
    protected RmListener.Show listener;
    protected VideoModel adModel;
    /**
     * True while the video is held by pause or destroy, until it plays again.
     */
    protected boolean paused;

    /**
     * Set by the first playVideo that has a model, so the impression is recorded only once.
     */
    private boolean displayed;
    /**
     * stopped is true after stopVideo has released the player. position is the millisecond offset
     * read just before that, which startVideo uses to reopen the file.
     */
    private boolean stopped;
    private int position;

    // Video events, as the report builder names them
    private final String clickEvent = "click";
    private final String impressionEvent = "impression";
    private final String closeEvent = "close";

    private final String modelError = "Couldn't retrieve Video Model";
    private final String playbackError = "Error while playing Video";

    /**
     * The model is loaded here, so a subclass's loadVideoModel runs before its own constructor body.
     */
    public AdPresenter(Activity activity, AdView view, String placementId, RmListener.Show listener) {
        this.activity = activity;
        this.adView = view;
        this.placementId = placementId;
        this.listener = listener;
        // If the activity is finished here, the presenter is still built. The methods that check
        // adModel then skip playback, reports and the impression.
        loadVideoModel();
    }

    /**
     * A rewarded model reports under its own unit; the interstitial fallback under INTERSTITIAL.
     */
    private Rm.AdUnit getAdUnit() {
        return adModel instanceof RewardedVideoModel ? Rm.AdUnit.REWARDED_VIDEO : Rm.AdUnit.INTERSTITIAL;
    }

    protected void notifyFailed(String msg) {
        if (listener != null) {
            listener.onRmAdFailed(msg);
        }
    }

    /**
     * Consumes the cached interstitial fallback. Without one, the listener hears the failure and the
     * activity closes.
     */
    protected void loadVideoModel() {
        this.adModel = (VideoModel) getModel(Rm.AdUnit.INTERSTITIAL, placementId);
        if (adModel == null) {
            notifyFailed(modelError);
            // finish only asks the activity to close; the constructor still completes normally.
            activity.finish();
        } else {
            adView.setVideoModel(adModel);
        }
    }

    /**
     * The interstitial video asks nothing and plays at once. Nothing plays without a model.
     */
    public void showWatchDialog() {
        if (adModel != null) {
            adView.playVideo();
        }
    }

    /**
     * The interstitial video has no skip question: closing ends it at once, reporting where it
     * stood.
     */
    public void showSkipDialog() {
        // The close event is sent before onDismiss stops the video, while the VideoView still
        // reports the real position.
        reportVideoEvent(closeEvent);
        adView.onDismiss();
    }

    /**
     * Back closes the video like its close button.
     */
    public boolean onCancelAction() {
        // Always returns true, so back counts as handled even when AdView ignores it because the
        // close button is not showing yet.
        adView.onBackPressed();
        return true;
    }

    /**
     * Keys are left to the activity, whose back comes to onCancelAction.
     */
    protected boolean onKeyEvent(int keyCode) {
        return false;
    }

    /**
     * Ends the ad, watched to the end or not: the video stops, the listener hears the dismissal and
     * the activity closes.
     */
    protected void onFinished(boolean isFinished) {
        // A full play (onCompletion passes true) and a close (onDismiss passes false) end the same
        // way here.
        adView.stopVideo();
        if (listener != null) {
            listener.onRmAdDismissed();
        }
        activity.finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onFinished(true);
    }

    /**
     * Returning true keeps VideoView from showing its own error dialog.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A playback error ends the ad with a fixed message; what and extra are not reported.
        notifyFailed(playbackError);
        activity.finish();
        return true;
    }

    /**
     * A touch on the video: the click and its video time go to the server, the listener hears it,
     * and the click URL is fetched and opened the way the ad's click handler says.
     */
    public void onClick() {
        reportVideoEvent(clickEvent);
        if (listener != null) {
            listener.onRmAdClicked();
        }
        // getAdUnit picks the unit, so the same call opens interstitial and rewarded clicks.
        new BannerClickHandler(activity, adModel.getClickHandler()).openAd(getAdUnit(), placementId, adModel.getFetchId());
    }

    /**
     * Called when the activity's configuration changes.
     */
    public void pause() {
        adView.pauseVideo();
    }

    /**
     * Called on every pause of the activity: the player is released, and the replay image brings
     * the video back where it stopped.
     */
    public void destroy() {
        // Unlike pauseVideo, this releases the player, so startVideo must set the path and seek
        // again. The replay image leads there through AdView's resumeVideo.
        adView.stopVideo();
        paused = true;
        adView.showReplay(true);
    }

    /**
     * The first start counts as the impression: T6, the IMPRESSION report, the impression video
     * event and the listener's displayed call happen once, and the close button's timer starts.
     */
    protected void playVideo() {
        startVideo();
        if (!displayed && adModel != null) {
            displayed = true;
            // closeTimer compares the video position with the skip time and reschedules itself, so
            // one start is enough.
            adView.closeTimer.run();
            AdEventTracker.trackEvent(getAdUnit(), placementId, TrackingEvent.T6, System.currentTimeMillis());
            new DeviceReporter().reportEvent(activity, getAdUnit(), placementId, adModel.getFetchId(), AdEvent.IMPRESSION);
            reportVideoEvent(impressionEvent);
            if (listener != null) {
                listener.onRmAdDisplayed();
            }
        }
    }

    protected void resumeVideo() {
        startVideo();
    }

    protected void pauseVideo() {
        // The player is kept, so startVideo only calls start, with no reopen.
        adView.getVideoView().pause();
        paused = true;
        adView.showReplay(true);
    }

    /**
     * Keeps the position, so a later start reopens the file there.
     */
    protected void stopVideo() {
        // A second stop is ignored, so the saved position is never overwritten by a reading from
        // the released player.
        if (!stopped) {
            VideoView videoView = adView.getVideoView();
            position = videoView.getCurrentPosition();
            videoView.stopPlayback();
            // Cleared so that AdView's volume changes do nothing until the next onPrepared
            // supplies a new player.
            adView.player = null;
            stopped = true;
        }
    }

    protected void hideView() {
        adView.setVisibility(View.GONE);
    }

    /**
     * Shows the view and starts the video; a stopped player is reopened at its last position.
     */
    private void startVideo() {
        if (adModel == null) {
            return;
        }
        VideoView videoView = adView.getVideoView();
        // Example: after a stop at 12000 ms, the path is set again and seekTo(12000) is called
        // before start.
        if (stopped) {
            videoView.setVideoPath(adView.videoPath);
            videoView.seekTo(position);
            stopped = false;
        }
        paused = false;
        adView.showReplay(false);
        adView.setVisibility(View.VISIBLE);
        videoView.start();
    }

    /**
     * Sends a video event with the playback position in milliseconds.
     */
    private void reportVideoEvent(String event) {
        if (adModel != null) {
            // The position is read at send time, so a click 7.5 s into the video is sent as
            // "7500".
            String videoTime = String.valueOf(adView.getVideoView().getCurrentPosition());
            new DeviceReporter().reportRequest(getAdUnit(), AdEvent.TIME, placementId, adModel.getFetchId(), event, videoTime, activity);
        }
    }
}
