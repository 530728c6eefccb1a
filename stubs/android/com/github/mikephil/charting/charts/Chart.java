// Stand-in for MPAndroidChart (no registry serves it): a view that keeps its chart data, scales
// it to its own size, draws the x axis labels under it and reports a touched value to a listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Unlike MPAndroidChart, this stub draws no grid lines, grid background, y axis labels,
 * description or legend. The y range comes from the data alone, so an axis minimum or spaceTop set
 * on a YAxis changes nothing. Pinch zoom is stored but never used.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    /** Value range shown, from the data and the axis spacing. */
    protected float minX, maxX, minY, maxY;
    private final RectF content = new RectF();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private float extraBottomOffset;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Measures the data again; call it after the data changed. */
    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        minX = data.getXMin() - xAxis.getSpaceMin();
        maxX = data.getXMax() + xAxis.getSpaceMax();
        minY = data.getYMin();
        maxY = data.getYMax();
        if (maxX <= minX) {
            minX -= 1f;
            maxX += 1f;
        }
        if (maxY <= minY) {
            minY -= 1f;
            maxY += 1f;
        }
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    /** Room left under the x axis labels, in dp. */
    public void setExtraBottomOffset(float extraBottomOffset) {
        this.extraBottomOffset = extraBottomOffset;
    }

    protected float toPixelX(float x) {
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    protected float toPixelY(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    /** Draws the entries, using toPixelX and toPixelY. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        boolean labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        labelPaint.setTextSize(xAxis.getTextSize() * density);
        float labelSpace = labels ? labelPaint.getTextSize() * 1.5f : 0f;
        // a little room at the top so the highest point is not cut
        content.set(getPaddingLeft(), getPaddingTop() + 4f * density, getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - extraBottomOffset * density - labelSpace);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        drawData(canvas);
        if (labels) {
            float step = Math.max(xAxis.getGranularity(),
                    (float) Math.ceil((maxX - minX) / Math.max(1, xAxis.getLabelCount())));
            for (float x = (float) Math.ceil(minX); x <= maxX; x += step) {
                canvas.drawText(xAxis.getFormattedLabel(x), toPixelX(x),
                        content.bottom + labelPaint.getTextSize() * 1.2f, labelPaint);
            }
        }
    }

    /** A touch selects the entry nearest to it along x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Every lift of a finger picks the entry nearest in x, across all data sets.
        // MPAndroidChart instead highlights the tapped value, keeps that highlight and draws a
        // marker for it.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            Entry nearest = null;
            int setIndex = -1;
            if (data != null && data.getEntryCount() > 0 && content.width() > 0) {
                float x = minX + (event.getX() - content.left) / content.width() * (maxX - minX);
                for (int i = 0; i < data.getDataSetCount(); i++) {
                    IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
                    for (int j = 0; j < set.getEntryCount(); j++) {
                        Entry e = set.getEntryForIndex(j);
                        if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                            nearest = e;
                            setIndex = i;
                        }
                    }
                }
            }
            if (nearest != null) {
                listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), setIndex));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
