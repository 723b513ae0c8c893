/*
 * Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting.components): the
 * enabled switch and text size shared by axes, legend and description; not the library.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The text size in dp, as set. */
    public float getTextSize() {
        return textSize;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }
}
