/*
 * Reads the display's pixel width, height and density from the context's resources, and converts
 * between dp and pixels by the ratio of that density to the baseline density, rounding to the
 * nearest whole unit.
 */
package com.valtabex.helper.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density of the device, and dp/pixel conversions rounded to whole pixels.
 */
public class ConvertUnit {
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int convertDpToPixel(float dp, Context context) {
        // dp is a float, so the expression is worked in float before rounding: 10 dp at 480 dpi
        // gives round(10 * 480 / 160) = 30 px.
        return Math.round(dp * getDensityDPI(context) / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertPixelsToDp(float px, Context context) {
        return Math.round(px * DisplayMetrics.DENSITY_DEFAULT / getDensityDPI(context));
    }
}
