/*
 * Performs one status request and applies the result. It runs on the looper thread that a check
 * thread creates, downloads JSON, copies the logging, tracking, sample-rate and retry values onto
 * the shared manager, and posts the parsed response to the main thread for the listener. It then
 * clears the manager's in-progress flag, schedules a retry after a failed download, and quits its
 * looper so the check thread ends.
 */
package com.ixdenor.analytics.mobile.aol;

import android.os.Handler;
import android.os.Looper;

import com.ixdenor.analytics.mobile.aol.base.functional.Optional;

final class StatusFetcher implements Runnable {
    /** Base of the status URL; static and mutable, so a run can point it at a local server. */
    static String baseUrl = "https://z.moatads.com/";
    private StatusManager manager;
    final StatusListener listener;
    private final Handler handler;
    private final String url;

    StatusFetcher(StatusManager statusManager, String partner, Handler handler, StatusListener statusListener) {
        this.manager = statusManager;
        this.listener = statusListener;
        this.handler = handler;
        // The path uses the partner passed in and the first 7 characters of the fixed string.
        this.url = baseUrl + partner + "/android/" + "35d482907bc2811c2e46b96f16eb5f9fe00185f3".substring(0, 7) + "/status.json";
    }

    @Override
    public final void run() {
        try {
            String fetchStatusJson = fetchStatusJson();
            StatusResponse statusResponse = new StatusResponse(fetchStatusJson);
            this.manager.loggingEnabled = statusResponse.isLoggingEnabled();
            this.manager.trackingEnabled = statusResponse.isTrackingEnabled();
            this.manager.sampleRate = statusResponse.getSampleRate();
            this.manager.retryLimit = statusResponse.getRetryLimit();
            new Handler(Looper.getMainLooper()).post(new ResultPoster(this, statusResponse));
            this.manager.lastCheckTime = System.currentTimeMillis();
            // The flag is cleared before the retry below, because checkStatus only starts a thread
            // while this flag is false.
            this.manager.checkInProgress.compareAndSet(true, false);
            if (fetchStatusJson == null) {
                // With the limit of 10, one check and at most nine retries run before failures
                // stop rescheduling; a successful body resets the count to zero.
                if (this.manager.failedCheckCount.incrementAndGet() < 10) {
                    this.manager.checkStatus(this.manager.retryDelayMs);
                }
            } else {
                this.manager.failedCheckCount.set(0);
            }
        } catch (Exception e) {
            MoatException.log(e);
        }
        // Quitting the looper lets Looper.loop return, so the check thread can finish.
        this.handler.removeCallbacks(this);
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            myLooper.quit();
        }
    }

    /**
     * The timestamp query value makes each request URL distinct; any failure to get the body
     * yields null, which the caller counts as a failed check.
     */
    private String fetchStatusJson() {
        Optional<String> fetch = HttpFetcher.fetch(this.url + "?ts=" + System.currentTimeMillis() + "&v=2.4.1");
        try {
            return fetch.get();
        } catch (Exception e) {
            return null;
        }
    }
}
