package com.zenrovik;

/**
 * Dimension ids; Resources.getDimensionPixelSize turns the stored value into whole pixels.
 */
public final class R$dimen {
        public static final int activity_horizontal_margin=0x7f070027;
        public static final int activity_vertical_margin=0x7f070061;
        public static final int close_button_padding=0x7f070066;
    }
