/*
 * Adds the banner view that a loaded banner adapter hands over for placing.
 */
package com.taltator.addapptr.ad;

import android.view.View;

/**
 * A banner adapter: after a load it gives the view to place.
 */
public abstract class BannerAd extends Ad {

    public abstract View getBannerView();
}
