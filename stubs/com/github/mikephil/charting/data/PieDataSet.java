/*
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting.data): the slices, with
 * the space between them; not the library.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Space between slices, in dp. */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }
}
