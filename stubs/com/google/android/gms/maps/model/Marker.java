// Stand-in for Google Maps' Marker, written for this app because the Maps library is not served
// by any registry here. It is a plain record of the options a marker was added with; it is not
// drawn anywhere.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final boolean draggable;
    private final boolean visible;
    private final float anchorU;
    private final float anchorV;
    private final BitmapDescriptor icon;

    /** Copies the options; throws IllegalArgumentException when they have no position. */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("MarkerOptions has no position");
        }
        position = options.position;
        draggable = options.draggable;
        visible = options.visible;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
    }
}
