/*
 * Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data): a bar made of stacked
 * values; its y is their sum; not the library.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float value : vals) {
                sum += value;
            }
        }
        return sum;
    }

    /** The stacked values, bottom first. */
    public float[] getYVals() {
        return yVals;
    }
}
