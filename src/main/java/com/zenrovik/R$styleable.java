package com.zenrovik;

public final class R$styleable {
        public static final int AdView_isNativeBrowser=4;
        public static final int AdView_p=3;
        public static final int AdView_publication=0;
        public static final int AdView_srh=2;
        public static final int AdView_srw=1;
        /**
         * Order matters: each AdView_* constant indexes this array, e.g. AdView_p=3 gives
         * 0x7f010028.
         */
        public static final int[] AdView={
            0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028,
            0x7f010029
        };
    }
