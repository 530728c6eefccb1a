// Stand-in for MPAndroidChart (no registry serves it): turns a chart value into label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
