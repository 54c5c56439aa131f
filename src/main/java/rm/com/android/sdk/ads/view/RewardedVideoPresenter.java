/*
 * Runs a rewarded video: it loads and checks the cached video model, can ask the user to confirm
 * before watching or skipping, and pays out through onRmRewardedVideoCompleted when playback
 * finishes. Dialogs hide the layout while shown and use this presenter as cancel listener, so a
 * cancelled dialog ends the ad without reward. Watch and skip prompts appear only when
 * loadVideoModel found a RewardedVideoModel.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.RewardedVideoModel;
import rm.com.android.sdk.ad.model.VideoModel;
import rm.com.android.sdk.core.ConfirmDialog;

public class RewardedVideoPresenter extends AdPresenter implements DialogInterface.OnCancelListener {

    private ConfirmDialog closeDialog;
    private ConfirmDialog watchDialog;
    private RewardedVideoModel videoModel;
    private RmListener.ShowRewardedVideo rewardListener;
    RewardedVideoLayout view;

    // Native handling for cancel actions
    View.OnClickListener watchClickListener = new WatchClickListener(this);
    View.OnClickListener noThanksClickListener = new NoThanksClickListener(this);
    View.OnClickListener okClickListener = new OkClickListener(this);


    public RewardedVideoPresenter(Activity activity, RewardedVideoLayout view, String placementId, RmListener.Show listener) {
        super(activity, view, placementId, listener);
        this.view = view;
        view.setVideoModel(videoModel);
        // A plain Show listener gets no reward callback, so a finished video then goes through the
        // base handling.
        if (listener instanceof RmListener.ShowRewardedVideo) {
            this.rewardListener = (RmListener.ShowRewardedVideo) listener;
        }
    }

    /**
     * Starts the base watch flow directly, without the rewarded prompt.
     */
    final void playWithoutDialog() {
        super.showWatchDialog();
    }

    /**
     * Returns true after reporting a failure, false when the model can be played.
     */
    private boolean hasMissingVideoData() {
        if (adModel == null) {
            notifyFailed("Couldn't retrieve Video Model");
        } else if (isVideoModelIncomplete()) {
            notifyFailed("No Video creative found");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Each of these fields is required; a single null makes the model incomplete.
     */
    private boolean isVideoModelIncomplete() {
        return adModel.getImageLandscape() == null ||
                adModel.getImagePortrait() == null ||
                adModel.getVideo() == null ||
                adModel.getFetchId() == null ||
                adModel.getCloseButton() == null ||
                adModel.getClickHandler() == null ||
                adModel.getReplayButton() == null ||
                adModel.getSliderBackground() == null ||
                adModel.getSoundOn() == null ||
                adModel.getSoundOff() == null ||
                adModel.getPlacementTag() == null ||
                adModel.getVast() == null;
    }

    @Override
    protected void onFinished(boolean isFinished) {
        // A completed video with a reward listener pays out and finishes the activity without the
        // base handling; anything else, including completion without a reward listener, goes to
        // the base.
        if (isFinished && rewardListener != null) {
            rewardListener.onRmRewardedVideoCompleted();
            activity.finish();
        } else {
            super.onFinished(isFinished);
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode) {
        // Keys are consumed only while paused, turning them into a back press; otherwise they pass
        // on.
        if (paused) {
            adView.onBackPressed();
            return true;
        }
        return  false;
    }

    @Override
    protected void loadVideoModel() {
        // The cached entry is consumed here. An incomplete model closes the activity; only a
        // RewardedVideoModel enables the watch and skip messages.
        this.adModel = (VideoModel) getModel(Rm.AdUnit.REWARDED_VIDEO, placementId);
        if (hasMissingVideoData()) {
            activity.finish();
        } else {
            if (adModel instanceof  RewardedVideoModel) {
                this.videoModel = (RewardedVideoModel) adModel;
            }
        }
    }

    @Override
    public void showWatchDialog() {
        // Without a RewardedVideoModel, neither the dialog nor the base flow runs.
        if (videoModel == null) {
            return;
        }
        // While paused, or with no watch message, the base flow runs instead of the prompt.
        if (videoModel.getWatchMessage() != null && !paused) {
            view.setVisibility(View.INVISIBLE);
            // Cancelling this dialog reaches onCancel, which ends without reward.
            watchDialog = new ConfirmDialog(activity, null, videoModel.getWatchMessage(), view.watchLabel, view.noThanksLabel, okClickListener, noThanksClickListener, this);
            watchDialog.show();
            return;
        }
        super.showWatchDialog();
    }

    @Override
    public void showSkipDialog() {
        if (videoModel.getSkipMessage() != null && !paused) {
            // The video is paused before the layout is hidden so playback does not continue under
            // the dialog.
            view.getVideoView().pause();
            view.setVisibility(View.INVISIBLE);
            closeDialog = new ConfirmDialog(activity, null, videoModel.getSkipMessage(), view.okLabel, null, watchClickListener, null, this);
            closeDialog.show();
            return;
        }
        super.showSkipDialog();
    }

    @Override
    public boolean onCancelAction() {
        adView.onBackPressed();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the watch or the skip dialog ends as unfinished, without the reward.
        if (dialog == watchDialog || dialog == closeDialog) {
            onFinished(false);
        }
    }

}
