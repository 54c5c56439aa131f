package com.ixdenor.analytics.mobile.aol;

final class o {

    private o() {
    }

    /** Logs an exception caught in a web view callback instead of letting it escape. */
    static void ˎ(Exception e) {
        MoatException.log(e);
    }
}
