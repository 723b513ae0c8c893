/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker kept by the stand-in GoogleMap,
 * with its position, title, snippet, icon and info-window state; not the library.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final Runnable redraw;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean infoWindowShown;

    /**
     * Made by the stand-in GoogleMap: the marker lives in the map's list of markers and asks the
     * map to redraw when it changes.
     */
    public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
        this.markers = markers;
        this.redraw = redraw;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        redraw.run();
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        redraw.run();
    }

    /** The icon the marker was added with, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Only one info window is open on a map: showing this one closes the others. */
    public void showInfoWindow() {
        if (!markers.contains(this)) {
            return;
        }
        for (Marker marker : markers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        markers.remove(this);
        redraw.run();
    }
}
