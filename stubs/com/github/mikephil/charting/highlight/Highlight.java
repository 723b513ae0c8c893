/*
 * Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting.highlight): which value of
 * which data set is selected, and for a stacked bar which stack; not the library.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int stackIndex;

    /** x is the entry's x value (for a pie, the slice's index); stackIndex is -1 when unstacked. */
    public Highlight(float x, float y, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.stackIndex = stackIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getStackIndex() {
        return stackIndex;
    }

    public boolean isStacked() {
        return stackIndex >= 0;
    }

    /** Same value of the same data set and stack. */
    public boolean equalTo(Highlight other) {
        return other != null && other.x == x && other.dataSetIndex == dataSetIndex
                && other.stackIndex == stackIndex;
    }
}
