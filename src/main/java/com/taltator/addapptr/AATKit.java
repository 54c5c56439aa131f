package com.taltator.addapptr;

/**
 * The kit's shared types: a network's consent state and the detailed (IAB) consent that the app
 * hands in.
 */
public class AATKit {

    /**
     * A network's consent as read from the stored consent string. UNKNOWN is the answer for a
     * network the string says nothing about.
     */
    public enum Consent {
        OBTAINED,
        WITHHELD,
        UNKNOWN
    }

    /**
     * A consent that carries an IAB consent string, such as {@link ManagedConsent}.
     */
    public interface DetailedConsent {
    }
}
