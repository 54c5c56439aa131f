package com.zenrovik;

/**
 * Drawable ids are handles only; resolve them through Resources before drawing anything.
 */
public final class R$drawable {
        public static final int ic_clear_white_24dp=0x7f020091;
        public static final int ic_navigate_before_black_24dp=0x7f020095;
        public static final int ic_navigate_next_black_24dp=0x7f020096;
        public static final int ic_refresh_black_24dp=0x7f020099;
    }
