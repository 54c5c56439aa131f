/*
 * Carries the caller's VAST settings, which VASTAd hands to its subclass when it builds the query.
 */
package com.taltator.addapptr;

/**
 * Request settings that the caller hands to a VAST ad.
 */
public class VASTRequestParameters {
    /**
     * The VAST version to request, e.g. 3.
     */
    public int VASTVersion;

    public VASTRequestParameters(int VASTVersion) {
        this.VASTVersion = VASTVersion;
    }
}
