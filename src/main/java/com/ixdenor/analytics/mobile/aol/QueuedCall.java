/*
 * Holds a deferred action with the time it was queued, so purging can drop entries that are a
 * minute old or older.
 */
package com.ixdenor.analytics.mobile.aol;

final class QueuedCall {
    private StatusManager manager;
    final Long timestamp;
    final EnableAction action;

    QueuedCall(StatusManager statusManager, Long timestamp, EnableAction enableAction) {
        this.manager = statusManager;
        this.timestamp = timestamp;
        this.action = enableAction;
    }
}
