// Stand-in for MPAndroidChart (no registry serves it): colour helpers.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** The colour with its alpha (0-255) replaced. */
    public static int colorWithAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }
}
