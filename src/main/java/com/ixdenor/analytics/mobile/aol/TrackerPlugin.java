/*
 * Generic contract through which a custom tracker supplies its own inert instance.
 */
package com.ixdenor.analytics.mobile.aol;

/**
 * A custom tracker's description; MoatFactory.createCustomTracker asks it for its own no-op.
 */
public interface TrackerPlugin<T> {
    T createNoOp();
}
