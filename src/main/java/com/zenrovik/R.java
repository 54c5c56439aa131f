package com.zenrovik;

public final class R {
    /**
     * Attribute ids used by the AdView styleable; each value must equal its entry in
     * R.styleable.AdView.
     */
    public static final class attr {
        public static final int isNativeBrowser=0x7f010029;
        public static final int p=0x7f010028;
        public static final int publication=0x7f010025;
        public static final int srh=0x7f010027;
        public static final int srw=0x7f010026;
    }

    /**
     * Dimension ids; Resources.getDimensionPixelSize turns the stored value into whole pixels.
     */
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070027;
        public static final int activity_vertical_margin=0x7f070061;
        public static final int close_button_padding=0x7f070066;
    }

    /**
     * Drawable ids are handles only; resolve them through Resources before drawing anything.
     */
    public static final class drawable {
        public static final int ic_clear_white_24dp=0x7f020091;
        public static final int ic_navigate_before_black_24dp=0x7f020095;
        public static final int ic_navigate_next_black_24dp=0x7f020096;
        public static final int ic_refresh_black_24dp=0x7f020099;
    }

    /**
     * View ids; findViewById returns null unless the inflated layout declares them.
     */
    public static final class id {
        public static final int browser=0x7f0b0099;
        public static final int next_page=0x7f0b0097;
        public static final int previous_page=0x7f0b0096;
        public static final int progress_bar=0x7f0b009a;
        public static final int reload_page=0x7f0b0098;
        public static final int toolbar=0x7f0b0095;
    }

    /**
     * Layout resource id; pass it to setContentView or an inflater.
     */
    public static final class layout {
        public static final int activity_browser=0x7f03001b;
    }

    /**
     * Raw resource id; Resources.openRawResource streams the file's bytes unchanged.
     */
    public static final class raw {
        public static final int madsdkmraid=0x7f050004;
    }

    /**
     * String resource ids; getString resolves them for the current locale.
     */
    public static final class string {
        public static final int app_name=0x7f060064;
        public static final int calendar_event_is_added=0x7f060068;
        public static final int image_is_downloading_message=0x7f06009c;
    }

    public static final class styleable {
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
}
