/*
 * Base of the network adapters. load records the activity, key, size and targeting in protected
 * fields for the subclass, which then sends its own request. Results flow back through the notify
 * methods to the single Listener the mediation sets. unload defers to the subclass's
 * unloadInternal.
 */
package com.taltator.addapptr.ad;

import android.app.Activity;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.module.TargetingInformation;

/**
 * What every network adapter shares: the arguments of the last load, the config and listener the
 * caller hands in, the listener notifications and unload.
 */
public abstract class Ad {

    /**
     * What the mediation calls back with an adapter's results.
     */
    public interface Listener {
        void onAdLoaded(Ad ad);

        void onAdFailedToLoad(Ad ad, String reason);

        void onAdClicked(Ad ad);

        void onAdShown(Ad ad);

        void onUserEarnedIncentive(Ad ad);
    }

    /**
     * The mediation's setting for one adapter: the network it serves.
     */
    public static class Config {
        private final AdNetwork network;

        public Config(AdNetwork network) {
            this.network = network;
        }

        public AdNetwork getNetwork() {
            return network;
        }
    }

    /**
     * This stays null until setListener is called, and while it is null every notify method drops
     * its event.
     */
    private Listener listener;
    private Config config;
    protected Activity activity;
    protected String key;
    protected BannerSize bannerSize;
    protected TargetingInformation targetingInformation;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Keeps the arguments; subclasses start the network's request.
     */
    public boolean load(Activity activity, String key, BannerSize bannerSize, TargetingInformation targetingInformation) {
        // Subclasses call this first, as VASTAd does, so the fields hold the current request's
        // values before the network is asked. It always returns true.
        this.activity = activity;
        this.key = key;
        this.bannerSize = bannerSize;
        this.targetingInformation = targetingInformation;
        return true;
    }

    public void unload() {
        unloadInternal();
    }

    protected abstract void unloadInternal();

    /**
     * The key without a leading "RewardedVideo" marker.
     */
    protected String removeRewardedVideoPrefix(String key) {
        // The key must not be null. For example, "RewardedVideo1234" becomes "1234", while "1234"
        // and "rewardedvideo1234" pass unchanged because the match is case-sensitive.
        return key.startsWith(REWARDED_VIDEO_PREFIX) ? key.substring(REWARDED_VIDEO_PREFIX.length()) : key;
    }

    protected void notifyListenerThatAdWasLoaded() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    protected void notifyListenerThatAdFailedToLoad(String reason) {
        if (listener != null) {
            listener.onAdFailedToLoad(this, reason);
        }
    }

    protected void notifyListenerThatAdWasClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    protected void notifyListenerThatAdIsShown() {
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    protected void notifyListenerThatUserEarnedIncentive() {
        if (listener != null) {
            listener.onUserEarnedIncentive(this);
        }
    }

    /**
     * This is declared last but is a compile-time constant, so it is ready before any call of
     * removeRewardedVideoPrefix.
     */
    private static final String REWARDED_VIDEO_PREFIX = "RewardedVideo";
}
