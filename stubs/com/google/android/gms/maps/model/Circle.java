/*
 * Stand-in for Google Maps' Circle (play-services-maps): a circle kept by the stand-in GoogleMap,
 * with its center, radius in meters and colors; not the library.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> circles;
    private final Runnable redraw;
    private final CircleOptions options;

    /**
     * Made by the stand-in GoogleMap: the circle lives in the map's list of circles and asks the
     * map to redraw when it goes.
     */
    public Circle(CircleOptions options, List<Circle> circles, Runnable redraw) {
        this.options = options;
        this.circles = circles;
        this.redraw = redraw;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void remove() {
        circles.remove(this);
        redraw.run();
    }
}
