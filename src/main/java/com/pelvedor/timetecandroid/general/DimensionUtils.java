/*
 * dpToPx multiplies by the display density and rounds to the nearest int; dp and dpToPixels only
 * delegate to it, so all three always agree.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        // For example, a density of 2.625 turns 10 dp into 26.25, which rounds to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
