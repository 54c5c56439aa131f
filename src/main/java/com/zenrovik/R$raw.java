package com.zenrovik;

/**
 * Raw resource id; Resources.openRawResource streams the file's bytes unchanged.
 */
public final class R$raw {
        public static final int madsdkmraid=0x7f050004;
    }
