package com.zenrovik;

/**
 * Layout resource id; pass it to setContentView or an inflater.
 */
public final class R$layout {
        public static final int activity_browser=0x7f03001b;
    }
