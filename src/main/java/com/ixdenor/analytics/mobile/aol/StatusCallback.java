/*
 * Receives each parsed status response and may throw the checked exception.
 */
package com.ixdenor.analytics.mobile.aol;

interface StatusCallback {
    void onStatusReceived(StatusResponse statusResponse) throws MoatException;
}
