/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which cannot be had here: only the members the
 * adapter calls, working from the calls alone with no ad server.
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
