package com.ixdenor.analytics.mobile.aol;

/**
 * The kind of user interaction handed to NativeDisplayTracker.reportUserInteractionEvent.
 */
public class MoatUserInteractionType {
}
