/*
 * Picks one presentation path per instance from the ad type and what the cache holds, then routes
 * view building, pausing, back presses and teardown to whichever object was created. At most one
 * of the fallback view, interstitial pair or rewarded view is set, and none when an interstitial
 * has neither cached form. Each later method tests them in a fixed order and acts on the first
 * non-null one.
 */
package rm.com.android.sdk.ads.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.provider.AdProvider;

/**
 *  Here we select which type of ad will be shown based on cached data (Interstitial/Rewarded Video)
 */
public class AdContainer extends AdProvider {

    private AdView fullscreenView;
    private FullscreenLayout interstitialLayout;
    private InterstitialPresenter interstitialPresenter;
    private RewardedVideoLayout rewardedView;
    private String placementId;

    /**
     * For interstitials a cached fallback takes precedence over a regular model; if neither is
     * cached nothing is built and getView returns null. Rewarded video is built without a cache
     * check.
     */
    public AdContainer(Activity activity, String placementId, RmListener.Show listener, Rm.AdUnit type) {
        this.placementId = placementId;
        if (type == Rm.AdUnit.INTERSTITIAL) {
            if (hasFallbackModel(Rm.AdUnit.INTERSTITIAL, placementId)) {
                fullscreenView = new AdView(activity, placementId, listener);
            } else if (hasModel(Rm.AdUnit.INTERSTITIAL, placementId)) {
                interstitialPresenter = new InterstitialPresenter(activity, placementId, listener);
                interstitialLayout = new FullscreenLayout(activity,interstitialPresenter);
            }
        } else if (type == Rm.AdUnit.REWARDED_VIDEO) {
            rewardedView = new RewardedVideoLayout(activity, placementId, listener);
        }
    }

    /**
     * The regular interstitial is taken from the cache only here, so this should run once; the
     * other two paths start their watch dialog before the view is returned.
     */
    public View getView() {
        RelativeLayout view = null;
        if (interstitialLayout != null) {
            view = interstitialPresenter.buildLayout(interstitialLayout);
        } else if (fullscreenView != null) {
            fullscreenView.getPresenter().showWatchDialog();
            view = fullscreenView;
        } else if (rewardedView != null) {
            rewardedView.getPresenter().showWatchDialog();
            view = rewardedView;
        }
        return view;
    }

    public void pause() {
        if (interstitialLayout != null) {
            // Re-rendering rebuilds the image creative for the current orientation; for an HTML
            // creative setupImage does nothing.
            interstitialLayout.setupImage();
        } else if (fullscreenView != null) {
            fullscreenView.getPresenter().pause();
        } else if (rewardedView != null) {
            rewardedView.getPresenter().pause();
        }
    }

    /**
     * Regular interstitial back presses always dismiss and are consumed; the other paths let their
     * presenter decide.
     */
    public boolean handleBackPressed() {
        if (interstitialPresenter != null) {
            interstitialPresenter.onDismissed();
            return true;
        } else if (fullscreenView != null) {
            return fullscreenView.getPresenter().onCancelAction();
        } else if (rewardedView != null) {
            return rewardedView.getPresenter().onCancelAction();
        }
        return false;
    }

    /**
     * The regular interstitial path has nothing torn down here.
     */
    public void destroy() {
        if (fullscreenView != null) {
            fullscreenView.getPresenter().destroy();
        } else if (rewardedView != null) {
            rewardedView.getPresenter().destroy();
        }
    }

}
