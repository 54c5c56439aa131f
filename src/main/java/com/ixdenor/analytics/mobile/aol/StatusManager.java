/*
 * Keeps the shared on/off status and defers work until it is enabled. A single instance holds the
 * values a status fetch writes, starts at most one check thread at a time, and rechecks when the
 * last check is over thirty minutes old. Actions requested while disabled wait in a static queue;
 * the listener flushes that queue, and purging bounds it by age and size.
 */
package com.ixdenor.analytics.mobile.aol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class StatusManager {
    private static StatusManager instance;
    static final ConcurrentLinkedQueue<QueuedCall> pendingCalls = new ConcurrentLinkedQueue<>();
    private long recheckIntervalMs = 1800000;
    long retryDelayMs = 60000;
    volatile int state = StatusState.DISABLED;
    volatile boolean loggingEnabled = false;
    volatile boolean trackingEnabled = false;
    volatile int sampleRate = 200;
    volatile int retryLimit = 10;
    final AtomicBoolean postScheduled = new AtomicBoolean(false);
    volatile long lastCheckTime = 0;
    final AtomicInteger failedCheckCount = new AtomicInteger(0);
    final AtomicBoolean checkInProgress = new AtomicBoolean(false);
    Handler handler;

    private StatusManager() {
        try {
            this.handler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            MoatException.log(e);
        }
    }

    static synchronized StatusManager getInstance() {
        if (instance == null) {
            instance = new StatusManager();
        }
        return instance;
    }

    final void checkStatusIfStale() {
        // lastCheckTime starts at 0, so the first call always checks; later calls check only when
        // more than 1,800,000 ms (30 minutes) have passed.
        if (System.currentTimeMillis() - this.lastCheckTime > this.recheckIntervalMs) {
            checkStatus(0);
        }
    }

    final void checkStatus(long delayMs) {
        if (this.checkInProgress.compareAndSet(false, true)) {
            MoatLog.log(Log.DEBUG, "OnOff", this, "Performing status check.");
            new StatusCheckThread(this, delayMs).start();
        }
    }

    final void runWhenEnabled(EnableAction enableAction) throws MoatException {
        // When the state is already enabled, the action runs at once on the caller's thread and is
        // never queued.
        if (this.state == StatusState.ENABLED) {
            enableAction.onEnabled();
            return;
        }
        purgeQueue();
        pendingCalls.add(new QueuedCall(this, System.currentTimeMillis(), enableAction));
        // Once this flag is set, later calls post no further purge task.
        if (this.postScheduled.compareAndSet(false, true)) {
            this.handler.postDelayed(new PurgeTask(this), 60000);
        }
    }

    static void purgeQueue() {
        synchronized (pendingCalls) {
            long currentTimeMillis = System.currentTimeMillis();
            for (Iterator<QueuedCall> it = pendingCalls.iterator(); it.hasNext(); ) {
                if (currentTimeMillis - it.next().timestamp >= 60000) {
                    it.remove();
                }
            }
            // After the age purge, a queue of 15 or more loses its five oldest entries from the
            // head; for example, 17 entries leave 12.
            if (pendingCalls.size() >= 15) {
                for (int i = 0; i < 5; i++) {
                    pendingCalls.remove();
                }
            }
        }
    }
}
