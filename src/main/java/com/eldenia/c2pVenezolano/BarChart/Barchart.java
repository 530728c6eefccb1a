/*
 * Draws rows of bars that are added one at a time through addBar. Each addBar loads the bar's icon
 * into a parallel list, so a bar and its icon share an index, then asks for a new layout and a
 * redraw. onMeasure sets the height from the row count, and onDraw paints every row with the one
 * shared Paint, setting its colour and alignment before each shape or text.
 */
package com.eldenia.c2pVenezolano.BarChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Horizontal bar chart of Activity_Resumen, one row per added bar, top to bottom. A row is a
 * square in the bar's colour holding its white icon, then the amount and the count on one line
 * above a grey track filled to barValue percent in the same colour.
 */
public class Barchart extends View {

    private final ArrayList<BarChartModel> bars = new ArrayList<>();
    private final ArrayList<Drawable> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes are in dp turned into pixels by the screen density; at density 2 a row is 88 px high
     * with 24 px gaps.
     */
    private final float dp = getResources().getDisplayMetrics().density;
    private final float rowHeight = 44 * dp, rowGap = 12 * dp;

    public Barchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void addBar(BarChartModel bar) {
        bars.add(bar);
        // The icon is loaded once here rather than on every draw, and its index matches the bar's
        // index in bars.
        icons.add(ContextCompat.getDrawable(getContext(), bar.getBarImg()));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom();
        if (!bars.isEmpty()) {
            // n rows need only n-1 gaps: 3 bars at density 1 give 3*44 + 2*12 = 156 px plus
            // padding. With no bars the height is just the padding.
            height += (int) (bars.size() * rowHeight + (bars.size() - 1) * rowGap);
        }
        // resolveSize keeps within an exact or at-most height from the parent, and the width takes
        // what the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Bar and text start after the square icon cell and an 8 dp gap.
        float barLeft = left + rowHeight + 8 * dp;
        // The top 24 dp of a row holds the text, and the track fills the remaining 20 dp.
        float trackTop = 24 * dp;
        for (int i = 0; i < bars.size(); i++) {
            BarChartModel bar = bars.get(i);
            float top = getPaddingTop() + i * (rowHeight + rowGap);

            paint.setColor(bar.getBarColor());
            canvas.drawRect(left, top, left + rowHeight, top + rowHeight, paint);
            // The icon is inset by a fifth of the cell on each side: in a 44 px cell that is 8 px,
            // leaving a 28 px icon.
            int inset = (int) (rowHeight / 5);
            Drawable icon = icons.get(i);
            icon.setBounds((int) left + inset, (int) top + inset, (int) (left + rowHeight) - inset, (int) (top + rowHeight) - inset);
            icon.draw(canvas);

            paint.setColor(Color.parseColor("#eeeeee"));
            canvas.drawRect(barLeft, top + trackTop, right, top + rowHeight, paint);
            paint.setColor(bar.getBarColor());
            // The filled width is barValue percent of the track, so a value of 50 on a 200 px
            // track fills 100 px.
            canvas.drawRect(barLeft, top + trackTop, barLeft + (right - barLeft) * bar.getBarValue() / 100f, top + rowHeight, paint);

            paint.setColor(Color.parseColor("#212121"));
            // The baseline is 6 dp above the track, so the text sits over it; the amount is
            // left-aligned at barLeft and the count right-aligned at the right edge.
            float baseline = top + trackTop - 6 * dp;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(bar.getBarText(), barLeft, baseline, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(bar.getBarTextCant(), right, baseline, paint);
        }
    }
}
