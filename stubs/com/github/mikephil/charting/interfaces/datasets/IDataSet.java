/*
 * Stand-in for MPAndroidChart's IDataSet (com.github.mikephil.charting.interfaces.datasets): what
 * the stand-in charts read from a data set; not the library.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    List<Integer> getColors();

    /** The color for the index-th value, going round the colors. */
    int getColor(int index);

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
