// Stand-in for Play services maps' Marker: it answers the position and title it was added with.
// The map stand-in draws no info windows, so showing and hiding one changes nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
