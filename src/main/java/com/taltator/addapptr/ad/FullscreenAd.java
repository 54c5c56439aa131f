/*
 * Splits loading from showing; show simply returns the result of the subclass's showInternal.
 */
package com.taltator.addapptr.ad;

/**
 * A fullscreen adapter: loaded first, shown later.
 */
public abstract class FullscreenAd extends Ad {

    /**
     * @return whether the ad was shown.
     */
    public boolean show() {
        return showInternal();
    }

    protected abstract boolean showInternal();
}
