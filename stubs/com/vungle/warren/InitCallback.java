/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which cannot be had here: only the members the
 * adapter calls, working from the calls alone with no ad server.
 */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
