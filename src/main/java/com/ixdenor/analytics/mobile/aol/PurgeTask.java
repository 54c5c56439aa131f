/*
 * Holds the StatusManager whose handler and postScheduled flag it uses to decide about re-posting.
 */
package com.ixdenor.analytics.mobile.aol;

/**
 * Posted by runWhenEnabled: purges the queue, lets the next post happen, and re-posts itself 60 s
 * later while entries remain.
 */
final class PurgeTask implements Runnable {
    private final StatusManager manager;

    PurgeTask(StatusManager statusManager) {
        this.manager = statusManager;
    }

    @Override
    public final void run() {
        try {
            StatusManager.purgeQueue();
            // The flag is cleared before the check so compareAndSet can set it again; if another
            // post already set it, this run skips re-posting, and at most one task stays
            // scheduled.
            this.manager.postScheduled.set(false);
            if (!StatusManager.pendingCalls.isEmpty() && this.manager.postScheduled.compareAndSet(false, true)) {
                this.manager.handler.postDelayed(this, 60000);
            }
        } catch (Exception e) {
            // The exception is logged so it does not reach the handler's thread.
            MoatException.log(e);
        }
    }
}
