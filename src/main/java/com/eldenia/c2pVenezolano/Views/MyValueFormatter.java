package com.eldenia.c2pVenezolano.Views;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Formats a chart value as an amount with two decimals after the unit, for example "$ 1.234,50"
 * (grouping and decimal marks follow the device's locale).
 */
public class MyValueFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.00");
    private final String unit;

    public MyValueFormatter(String unit) {
        this.unit = unit;
    }

    @Override
    public String getFormattedValue(float value) {
        return unit + " " + format.format(value);
    }
}
