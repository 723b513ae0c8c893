/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): draws each entry as
 * a bar of its stacked values (the data sets side by side in the entry's slot), colored by stack;
 * a tap selects the bar and the stack under it; not the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        int sets = mData.getDataSetCount();
        float barWidth = slotWidth() * 0.8f / sets;
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = xToPixel(entry.getX()) - slotWidth() * 0.4f + s * barWidth;
                float[] vals = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
                float base = 0f;
                for (int k = 0; k < vals.length; k++) {
                    mPaint.setColor(set.getColor(k));
                    canvas.drawRect(left, yToPixel(base + vals[k]), left + barWidth, yToPixel(base), mPaint);
                    base += vals[k];
                }
            }
        }
        drawHighlight(canvas, Color.BLACK);
    }

    /** The stack whose segment holds the tap; above the bar the top one, below it the bottom one. */
    @Override
    protected Highlight highlightFor(Entry entry, int dataSetIndex, float y) {
        float[] vals = ((BarEntry) entry).getYVals();
        if (vals == null || vals.length < 2) {
            return super.highlightFor(entry, dataSetIndex, y);
        }
        int stack = y < yToPixel(entry.getY()) ? vals.length - 1 : 0;
        float base = 0f;
        for (int k = 0; k < vals.length; k++) {
            if (y <= yToPixel(base) && y >= yToPixel(base + vals[k])) {
                stack = k;
                break;
            }
            base += vals[k];
        }
        return new Highlight(entry.getX(), entry.getY(), dataSetIndex, stack);
    }
}
