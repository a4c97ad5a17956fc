// Stand-in for Google Maps' Circle, written for this app because the Maps library is not served
// by any registry here. It is a plain record of the options a circle was added with; it is not
// drawn anywhere.
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    /** Copies the options; throws IllegalArgumentException when they have no center. */
    public Circle(CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("CircleOptions has no center");
        }
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }
}
