/*
 * Callback that runs once the status check reports the enabled state.
 */
package com.ixdenor.analytics.mobile.aol;

interface EnableAction {
    void onEnabled() throws MoatException;
}
