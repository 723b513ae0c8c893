/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): keeps an axis'
 * label formatter, line and grid switches and minimum; not the library.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private float axisMinimum;
    private boolean axisMinCustom;

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** The lowest value the axis shows; unset, the lowest value comes from the data. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
        axisMinCustom = true;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** True once setAxisMinimum has been called. */
    public boolean isAxisMinCustom() {
        return axisMinCustom;
    }
}
