/*
 * Declares the nine tracking points as an enum, whose ordinals match the digits in the names.
 */
package rm.com.android.sdk.core;

/**
 * Timing points of an ad's life: T0 to T3 while caching, T4 to T6 when it is shown, T7 on click
 * and T8 for time spent.
 */
public enum TrackingEvent {
    T0, T1, T2, T3, T4, T5, T6, T7, T8
}
