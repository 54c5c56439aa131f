package com.ixdenor.analytics.mobile.aol;

/**
 * Options for MoatAnalytics.start.
 */
public class MoatOptions {
    /** While set, a disabled status is treated as enabled. */
    public boolean debug = false;
}
