/*
 * Converts dp to pixels and reads the screen width from the system display metrics.
 */
package com.garradex.module.video.utils;

import android.content.res.Resources;

public class DensityUtils {

    public static int dp2Px(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
