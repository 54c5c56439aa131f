package com.zenrovik;

/**
 * View ids; findViewById returns null unless the inflated layout declares them.
 */
public final class R$id {
        public static final int browser=0x7f0b0099;
        public static final int next_page=0x7f0b0097;
        public static final int previous_page=0x7f0b0096;
        public static final int progress_bar=0x7f0b009a;
        public static final int reload_page=0x7f0b0098;
        public static final int toolbar=0x7f0b0095;
    }
