/*
 * Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting.data): a slice's value
 * (its y), label and app data; not the library.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
