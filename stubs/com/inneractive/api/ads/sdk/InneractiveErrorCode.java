/*
 * Stand-in for the Inneractive ad SDK (com.inneractive.api.ads.sdk), which cannot be had here:
 * only the members the adapters call, working from the calls alone with no ad server.
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
    SDK_NOT_INITIALIZED,
    INVALID_INPUT
}
