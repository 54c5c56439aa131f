/*
 * Runs one status check on its own thread. It prepares a looper so a handler can schedule the
 * fetch after the given delay, then blocks in the loop until the fetch quits it.
 */
package com.ixdenor.analytics.mobile.aol;

import android.os.Handler;
import android.os.Looper;

final class StatusCheckThread extends Thread {
    private long delayMs;
    final StatusManager manager;

    StatusCheckThread(StatusManager statusManager, long delayMs) {
        this.manager = statusManager;
        this.delayMs = delayMs;
    }

    @Override
    public final void run() {
        Looper.prepare();
        Handler handler = new Handler();
        handler.postDelayed(new StatusFetcher(this.manager, "AOL", handler, new StatusListener(this)), this.delayMs);
        Looper.loop();
    }
}
