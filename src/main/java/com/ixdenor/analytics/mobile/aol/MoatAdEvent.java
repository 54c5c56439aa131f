package com.ixdenor.analytics.mobile.aol;

/**
 * A video ad event handed to NativeVideoTracker.dispatchEvent.
 */
public class MoatAdEvent {
}
