/*
 * Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts): the shared
 * part of the stand-in bar and line charts. It keeps the left and right y axes and the zoom and
 * grid settings, lays the x values out in equal slots from left to right and the y values from the
 * lower of 0 and the smallest value (or the left axis' minimum) up to the largest one, and finds
 * the value under a tap; not the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private int maxVisibleValueCount = 100;
    private boolean doubleTapToZoomEnabled = true;
    private boolean drawGridBackground;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Finds the x and y ranges of the data. */
    protected void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = 0f;
        mYMax = 0f;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, entry.getX());
                mXMax = Math.max(mXMax, entry.getX());
                mYMin = Math.min(mYMin, entry.getY());
                mYMax = Math.max(mYMax, entry.getY());
            }
        }
        YAxis axis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        if (axis.isAxisMinCustom()) {
            mYMin = axis.getAxisMinimum();
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
    }

    protected final float slotWidth() {
        return getViewPortHandler().getContentRect().width() / (Math.round(mXMax - mXMin) + 1);
    }

    /** The middle of the slot of this x value. */
    protected final float xToPixel(float x) {
        RectF content = getViewPortHandler().getContentRect();
        return content.left + (x - mXMin + 0.5f) * slotWidth();
    }

    protected final float yToPixel(float y) {
        RectF content = getViewPortHandler().getContentRect();
        return content.bottom - (y - mYMin) / (mYMax - mYMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData != null) {
            calcMinMax();
        }
        super.onDraw(canvas);
    }

    /** The entry in the tapped slot nearest to the tap, over all data sets. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || getWidth() == 0) {
            return null;
        }
        calcMinMax();
        RectF content = getViewPortHandler().getContentRect();
        if (x < content.left || x > content.right) {
            return null;
        }
        float xValue = mXMin + (float) Math.floor((x - content.left) / slotWidth());
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float distance = Math.abs(yToPixel(entry.getY()) - y);
                if (Math.round(entry.getX()) == Math.round(xValue) && distance < bestDistance) {
                    bestDistance = distance;
                    best = highlightFor(entry, s, y);
                }
            }
        }
        return best;
    }

    /** The highlight for a tap at height y on this entry of the s-th data set. */
    protected Highlight highlightFor(Entry entry, int dataSetIndex, float y) {
        return new Highlight(entry.getX(), entry.getY(), dataSetIndex, -1);
    }

    /** A line down the middle of the highlighted slot. */
    protected final void drawHighlight(Canvas canvas, int color) {
        if (mIndicesToHighlight == null) {
            return;
        }
        RectF content = getViewPortHandler().getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setColor(color);
        for (Highlight high : mIndicesToHighlight) {
            float x = xToPixel(high.getX());
            canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        }
    }
}
