/*
 * Adapts AdView to rewarded video by routing each playback and dialog hook to a
 * RewardedVideoPresenter it creates. createPresenter stores the presenter in a field, and
 * attachPresenter and getPresenter use that field, so they depend on createPresenter having run
 * first.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.graphics.Color;

import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ad.model.RewardedVideoModel;
import rm.com.android.sdk.ad.model.VideoModel;

public class RewardedVideoLayout extends AdView {
    private RewardedVideoModel videoModel;
    private RewardedVideoPresenter videoPresenter;

    // Native handling for cancel actions
    public final String watchLabel = "WATCH";
    public final String noThanksLabel = "No, thanks";
    public final String okLabel = "OK";

    public RewardedVideoLayout(Activity activity, String placementId, RmListener.Show listener) {
        super(activity, placementId , listener);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void createPresenter(String placementId, RmListener.Show listener) {
        videoPresenter = new RewardedVideoPresenter(activity, this, placementId, listener);
    }

    @Override
    protected void attachPresenter(AdPresenter presenter) {
        super.attachPresenter(videoPresenter);
    }

    @Override
    protected void showSkipDialog() {
        videoPresenter.showSkipDialog();
    }

    @Override
    protected void hideView() {
        videoPresenter.hideView();
    }

    @Override
    protected void playVideo() {
        videoPresenter.playVideo();
    }

    @Override
    protected void resumeVideo() {
        videoPresenter.resumeVideo();
    }

    @Override
    protected void pauseVideo() {
        videoPresenter.pauseVideo();
    }

    @Override
    protected void stopVideo() {
        videoPresenter.stopVideo();
    }

    @Override
    public AdPresenter getPresenter() {
        return videoPresenter;
    }

    @Override
    protected void clearBackground() {
        // The background is made transparent after the base clearing runs.
        super.clearBackground();
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setVideoModel(VideoModel model) {
        super.setVideoModel(model);
        // Keeps the RewardedVideoModel subtype; other VideoModel instances leave this field unchanged.
        if (model instanceof  RewardedVideoModel) {
            videoModel = (RewardedVideoModel) model;
        }
    }

}
