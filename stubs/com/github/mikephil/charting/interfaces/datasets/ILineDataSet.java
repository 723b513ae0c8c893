/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets):
 * what the stand-in line chart reads from a line data set; not the library.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    /** Line width in dp. */
    float getLineWidth();

    /** Circle radius in dp. */
    float getCircleRadius();

    int getCircleColor();

    int getHighLightColor();
}
