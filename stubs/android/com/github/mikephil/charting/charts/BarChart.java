// Stand-in for MPAndroidChart (no registry serves it): a chart of plain bars rising from zero.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {

    /**
     * These five settings are only stored here. In MPAndroidChart they draw grey shadows behind
     * the bars and value labels above or inside them, cap how many values show their labels, and
     * zoom on a double tap.
     */
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private boolean highlightFullBarEnabled;
    private boolean doubleTapToZoomEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        // whole bars in view, each from zero
        minX -= data.getBarWidth() / 2f;
        maxX += data.getBarWidth() / 2f;
        minY = Math.min(minY, 0f);
        maxY = Math.max(maxY, 0f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                paint.setColor(set.getColor(j));
                canvas.drawRect(toPixelX(e.getX() - half), toPixelY(Math.max(e.getY(), 0f)),
                        toPixelX(e.getX() + half), toPixelY(Math.min(e.getY(), 0f)), paint);
            }
        }
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    public void setMaxVisibleValueCount(int maxVisibleValueCount) {
        this.maxVisibleValueCount = maxVisibleValueCount;
    }

    public void setHighlightFullBarEnabled(boolean highlightFullBarEnabled) {
        this.highlightFullBarEnabled = highlightFullBarEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
        this.doubleTapToZoomEnabled = doubleTapToZoomEnabled;
    }
}
