/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components); not the library.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean avoidFirstLastClipping;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        // Only stored here; the library's axis renderer reads this flag to keep the first and last
        // labels inside the chart.
        avoidFirstLastClipping = enabled;
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
