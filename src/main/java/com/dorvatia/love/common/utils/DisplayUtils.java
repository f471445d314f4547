/*
 * Converts dp to pixels using the app's display density.
 */
package com.dorvatia.love.common.utils;

import android.graphics.Point;
import android.support.annotation.NonNull;

public final class DisplayUtils {
    private static float density = -1F;

    @SuppressWarnings("FieldCanBeLocal")
    @NonNull
    private static volatile Point cachedPoints[] = new Point[2];

    public static int dpToPx(float dp) {
        final float density = AppResources.getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds non-negative input to nearest: 10 dp at density 1.5
        // gives 15, and 3 dp at 2.75 gives (int) 8.75 = 8.
        return (int) (dp * density + 0.5F);
    }

}
