/*
 * Builds the full-screen video layout and connects its taps and key presses to an AdPresenter. The
 * constructor builds the views, then lets createPresenter make a presenter, which loads the model
 * and calls setVideoModel back. attachPresenter then stores that presenter and wires VideoView
 * completion and errors to it. Button taps and back go through protected hooks that call the
 * presenter. onPrepared keeps the MediaPlayer so the sound toggle can set its volume, and the
 * presenter reads and clears the package fields player and videoPath.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.cache.ImageDownloader;
import rm.com.android.sdk.ad.model.VideoModel;
import rm.com.android.sdk.core.StringUtils;

/**
 * Full-screen video ad: the cached video in a VideoView over the ad's image, with close, sound and
 * replay images from the model. The controls go through the hooks below, which hand on to the
 * presenter made by createPresenter; subclasses route them to their own presenter.
 */
public class AdView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener {

    protected Activity activity;
    private AdPresenter presenter;
    private VideoView videoView;
    private ImageView closeButton;
    private ImageView soundButton;
    private ImageView replayButton;
    private Bitmap soundOnImage;
    private Bitmap soundOffImage;
    /**
     * muted starts false, so sound stays on until the sound image is tapped.
     */
    private boolean muted;
    /**
     * Seconds of video before the close button shows, taken from the model. Zero shows it at the
     * first check.
     */
    private int skipTime;

    /**
     * Set when the video is prepared; the presenter drops it when it stops the video.
     */
    MediaPlayer player;
    /**
     * The cached file of the model's video, or its URL when no file was cached.
     */
    String videoPath;

    /**
     * Shows the close button once the video has played the model's skip time, looking again when
     * the rest of that time has passed. Back acts only from then on.
     */
    final Runnable closeTimer = new Runnable() {
        @Override
        public void run() {
            // Example: with a skip time of 5 at 3200 ms, left is 1800, so the check runs again
            // 1800 ms later. It measures video time, so a paused video keeps pushing the check
            // back.
            int left = skipTime * 1000 - videoView.getCurrentPosition();
            if (left > 0) {
                postDelayed(this, left);
            } else {
                closeButton.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * The views are built before the presenter, which hands its model to setVideoModel while it is
     * being made.
     */
    public AdView(Activity activity, String placementId, RmListener.Show listener) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.BLACK);
        buildViews();
        createPresenter(placementId, listener);
        // A subclass's createPresenter can make its own presenter type, which is stored and wired
        // here.
        attachPresenter(presenter);
    }

    private void buildViews() {
        videoView = new VideoView(activity);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        videoView.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        addView(videoView, videoParams);

        closeButton = addButton(ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP);
        // The default close image is decoded from an embedded Base64 string; setVideoModel
        // replaces it when the model has a close image.
        byte[] data = Base64.decode(StringUtils.closeButtonImage, Base64.DEFAULT);
        closeButton.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        // INVISIBLE keeps the button's place in the layout until closeTimer shows it.
        closeButton.setVisibility(INVISIBLE);
        soundButton = addButton(ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        // Passing CENTER_IN_PARENT twice simply centres the replay image.
        replayButton = addButton(CENTER_IN_PARENT, CENTER_IN_PARENT);
        replayButton.setVisibility(GONE);
    }

    /**
     * Buttons take the close button's size and margin, in dp converted to px.
     */
    private ImageView addButton(int horizontalRule, int verticalRule) {
        ImageView button = new ImageView(activity);
        int size = StringUtils.dpToPx(activity, StringUtils.closeButtonSize);
        int margin = StringUtils.dpToPx(activity, StringUtils.closeButtonMargin);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        button.setOnClickListener(this);
        addView(button, params);
        return button;
    }

    /**
     * Reads a downloaded image; null when the model has none or it was not cached.
     */
    private Bitmap loadImage(String url) {
        if (url == null) {
            return null;
        }
        return new ImageDownloader(activity).getBitmap(url);
    }

    private void showSound() {
        // If the bitmap for the current state is null, the sound image shows nothing.
        soundButton.setImageBitmap(muted ? soundOffImage : soundOnImage);
    }

    private void applyVolume() {
        // Before onPrepared or after stopVideo there is no player, so the toggle only changes the
        // image; the next onPrepared applies the stored state.
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    void showReplay(boolean visible) {
        replayButton.setVisibility(visible ? VISIBLE : GONE);
    }

    protected void createPresenter(String placementId, RmListener.Show listener) {
        presenter = new AdPresenter(activity, this, placementId, listener);
    }

    protected void attachPresenter(AdPresenter presenter) {
        this.presenter = presenter;
        videoView.setOnCompletionListener(presenter);
        videoView.setOnErrorListener(presenter);
    }

    public AdPresenter getPresenter() {
        return presenter;
    }

    /**
     * Takes the images and the video of the model; a null model leaves the view empty. The ad's
     * image for the current orientation shows until the video is prepared.
     */
    public void setVideoModel(VideoModel model) {
        if (model == null) {
            return;
        }
        Bitmap close = loadImage(model.getCloseButton());
        if (close != null) {
            closeButton.setImageBitmap(close);
        }
        soundOnImage = loadImage(model.getSoundOn());
        soundOffImage = loadImage(model.getSoundOff());
        showSound();
        replayButton.setImageBitmap(loadImage(model.getReplayButton()));

        // The orientation is read once here, so a later rotation keeps the image chosen now.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Bitmap image = loadImage(landscape ? model.getImageLandscape() : model.getImagePortrait());
        if (image != null) {
            setBackground(new BitmapDrawable(getResources(), image));
        }

        skipTime = model.getVideoSkipTime();
        String cachedPath = new ImageDownloader(activity).getCachedPath(model.getVideo());
        // Without a cached file, the model's URL itself becomes the path, so the video streams.
        videoPath = cachedPath != null ? cachedPath : model.getVideo();
        // videoPath is kept so that startVideo can reopen the same source after stopVideo.
        videoView.setVideoPath(videoPath);
    }

    public VideoView getVideoView() {
        return videoView;
    }

    protected void showSkipDialog() {
        presenter.showSkipDialog();
    }

    protected void hideView() {
        presenter.hideView();
    }

    protected void playVideo() {
        presenter.playVideo();
    }

    protected void resumeVideo() {
        presenter.resumeVideo();
    }

    protected void pauseVideo() {
        presenter.pauseVideo();
    }

    protected void stopVideo() {
        presenter.stopVideo();
    }

    /**
     * Replaces the ad's image with plain black once the video can show.
     */
    protected void clearBackground() {
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Closes the ad unfinished.
     */
    protected void onDismiss() {
        hideView();
        // hideView runs first, so the view disappears before the presenter stops the video and
        // finishes the activity.
        presenter.onFinished(false);
    }

    /**
     * Back closes like the close button, once that shows.
     */
    protected void onBackPressed() {
        if (closeButton.getVisibility() == VISIBLE) {
            showSkipDialog();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // onPrepared runs again after startVideo reopens the path, which reapplies the muted state
        // to the new player.
        player = mp;
        applyVolume();
        clearBackground();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four views, so taps are told apart by identity.
        if (v == closeButton) {
            showSkipDialog();
        } else if (v == soundButton) {
            // A toggle changes the image at once but the volume only when a player exists.
            muted = !muted;
            showSound();
            applyVolume();
        } else if (v == replayButton) {
            resumeVideo();
        } else if (v == videoView) {
            presenter.onClick();
        }
    }

    /**
     * Back is offered to the presenter when it is released. The press itself is left to the
     * activity, which only starts tracking it, so a kept release never reaches its onBackPressed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down events and every other key always go to super; only a back release that the
        // presenter claims is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && presenter.onKeyEvent(event.getKeyCode())) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
