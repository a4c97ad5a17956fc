// Stand-in for Google Maps' CameraUpdateFactory, written for this app because the Maps library is
// not served by any registry here. It builds the plain CameraUpdate values (target, zoom) that
// the GoogleMap stand-in records; no initialisation of a map service is needed or done.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Moves the camera to the point and keeps the zoom. The point must not be null. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(Objects.requireNonNull(latLng, "latLng"), Float.NaN);
    }

    /** Moves the camera to the point at the given zoom. The point must not be null. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(Objects.requireNonNull(latLng, "latLng"), zoom);
    }
}
