/*
 * Converts dp to whole pixels: 320 dp at density 1.5 gives 480.
 */
package com.taltator.addapptr.module;

import android.content.Context;

public class Utils {

    private Utils() {
    }

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
