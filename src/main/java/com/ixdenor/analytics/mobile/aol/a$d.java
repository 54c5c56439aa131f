package com.ixdenor.analytics.mobile.aol;

// Int constants standing in for a two-valued enum.
final class a$d {
    /**
     * Values start at 1, so a zero int matches neither constant.
     */
    public static final int ˏ = 1;
    public static final int ˋ = 2;

    protected a$d() {
    }
}
