/*
 * Runnable posted to the main thread that hands a parsed status to the fetcher's listener, logging
 * any exception instead of letting it escape the main looper.
 */
package com.ixdenor.analytics.mobile.aol;

final class ResultPoster implements Runnable {
    private StatusFetcher fetcher;
    private StatusResponse status;

    ResultPoster(StatusFetcher statusFetcher, StatusResponse statusResponse) {
        this.fetcher = statusFetcher;
        this.status = statusResponse;
    }

    @Override
    public final void run() {
        try {
            this.fetcher.listener.onStatusReceived(this.status);
        } catch (Exception e) {
            MoatException.log(e);
        }
    }
}
