/*
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the text a
 * stand-in chart draws in its bottom right corner; not the library.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
