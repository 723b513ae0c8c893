/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws each data
 * set as a line through its values with a circle on each; a tap selects the nearest value in the
 * tapped slot; not the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws only straight lines with solid circles and a vertical highlight line; by default the
 * library also draws each value's text, a hole in each circle and a horizontal highlight line.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int highlightColor = 0;
        for (ILineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(xToPixel(entry.getX()), yToPixel(entry.getY()));
                } else {
                    path.lineTo(xToPixel(entry.getX()), yToPixel(entry.getY()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                canvas.drawCircle(xToPixel(entry.getX()), yToPixel(entry.getY()), set.getCircleRadius() * density, mPaint);
            }
        }
        if (mIndicesToHighlight != null) {
            ILineDataSet set = mData.getDataSetByIndex(mIndicesToHighlight[0].getDataSetIndex());
            highlightColor = set != null ? set.getHighLightColor() : 0;
        }
        drawHighlight(canvas, highlightColor);
    }
}
