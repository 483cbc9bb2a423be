/*
 * Reads the screen height and converts dp to whole pixels from the application's display metrics.
 */
package com.zenvolio.app.util;

import com.zenvolio.app.app.AppApplication;

public class ScreenUtils {

    private static int[] tmpArray = new int[2];

    public static int getScreenHeight() {
        return AppApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(final float dp) {
        final float scale = AppApplication.getInstance().getResources().getDisplayMetrics().density;
        // Rounds half away from zero, and a non-zero result between -1 and 1 is pushed to ±1.
        // Example: with density 1.5, 0.2dp gives 0.8, which becomes 1.
        float v = dp * scale + (dp > 0.0f ? 0.5f : (dp < 0.0f ? -0.5f : 0.0f));
        if (v > 0 && v < 1) {
            v = 1;
        } else if (v < 0 && v > -1) {
            v = -1;
        }
        return (int) v;
    }

}
