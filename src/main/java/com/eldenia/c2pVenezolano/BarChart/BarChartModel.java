package com.eldenia.c2pVenezolano.BarChart;

/**
 * One bar of Barchart: barValue is its length as a percentage (0-100), barImg a white drawable
 * drawn on the bar's colour, barText the amount and barTextCant the count.
 */
public class BarChartModel {
    private int barValue;
    private int barColor;
    private String barTag;
    private String barText;
    private String barTextCant;
    private int barImg;

    public int getBarValue() {
        return barValue;
    }

    public void setBarValue(int barValue) {
        this.barValue = barValue;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setBarTag(String barTag) {
        this.barTag = barTag;
    }

    public String getBarText() {
        return barText;
    }

    public void setBarText(String barText) {
        this.barText = barText;
    }

    public String getBarTextCant() {
        return barTextCant;
    }

    public void setBarTextCant(String barTextCant) {
        this.barTextCant = barTextCant;
    }

    public int getBarImg() {
        return barImg;
    }

    public void setBarImg(int barImg) {
        this.barImg = barImg;
    }
}
