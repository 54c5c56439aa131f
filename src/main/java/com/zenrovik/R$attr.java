package com.zenrovik;

/**
 * Attribute ids used by the AdView styleable; each value must equal its entry in
 * R$styleable.AdView.
 */
public final class R$attr {
        public static final int isNativeBrowser=0x7f010029;
        public static final int p=0x7f010028;
        public static final int publication=0x7f010025;
        public static final int srh=0x7f010027;
        public static final int srw=0x7f010026;
    }
