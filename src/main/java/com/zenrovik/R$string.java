package com.zenrovik;

/**
 * String resource ids; getString resolves them for the current locale.
 */
public final class R$string {
        public static final int app_name=0x7f060064;
        public static final int calendar_event_is_added=0x7f060068;
        public static final int image_is_downloading_message=0x7f06009c;
    }
