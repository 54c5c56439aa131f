/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which cannot be had here: only the members the
 * adapter calls, working from the calls alone with no ad server.
 */
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable throwable);
}
