/*
 * Applies a new status on the main thread and flushes queued actions. While holding the queue's
 * lock, it adopts the reported state when that state differs, or when debug mode is on and the
 * state is disabled; debug mode then turns disabled into enabled. When the result is enabled, each
 * queued action runs in queue order. The queue is then emptied whatever the state.
 */
package com.ixdenor.analytics.mobile.aol;

import android.util.Log;

final class StatusListener implements StatusCallback {
    private StatusCheckThread checkThread;

    StatusListener(StatusCheckThread statusCheckThread) {
        this.checkThread = statusCheckThread;
    }

    @Override
    public final void onStatusReceived(StatusResponse statusResponse) throws MoatException {
        synchronized (StatusManager.pendingCalls) {
            boolean debug = ((AnalyticsImpl) MoatAnalytics.getInstance()).debug;
            if (this.checkThread.manager.state != statusResponse.getState() || (this.checkThread.manager.state == StatusState.DISABLED && debug)) {
                this.checkThread.manager.state = statusResponse.getState();
                if (this.checkThread.manager.state == StatusState.DISABLED && debug) {
                    this.checkThread.manager.state = StatusState.ENABLED;
                }
                if (this.checkThread.manager.state == StatusState.ENABLED) {
                    MoatLog.log(Log.DEBUG, "OnOff", this, "Moat enabled - Version 2.4.1");
                }
                for (QueuedCall queuedCall : StatusManager.pendingCalls) {
                    if (this.checkThread.manager.state == StatusState.ENABLED) {
                        queuedCall.action.onEnabled();
                    }
                }
            }
            // If an action throws, the exception leaves before this loop runs, so the queue keeps
            // its entries.
            while (!StatusManager.pendingCalls.isEmpty()) {
                StatusManager.pendingCalls.remove();
            }
        }
    }
}
