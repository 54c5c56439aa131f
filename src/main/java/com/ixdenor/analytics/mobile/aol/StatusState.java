/*
 * Integer constants for the disabled and enabled status values.
 */
package com.ixdenor.analytics.mobile.aol;

final class StatusState {
    public static final int DISABLED = 1;
    public static final int ENABLED = 2;

    protected StatusState() {
    }
}
