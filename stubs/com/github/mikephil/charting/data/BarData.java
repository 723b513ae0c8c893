/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data); not the library.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }
}
