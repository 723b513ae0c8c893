/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components); not the library.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
