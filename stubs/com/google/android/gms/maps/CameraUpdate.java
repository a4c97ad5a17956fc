// Stand-in for Google Maps' CameraUpdate, written for this app because the Maps library is not
// served by any registry here. It only carries a target point and, optionally, a zoom level for
// GoogleMap.moveCamera/animateCamera; nothing is animated.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    /** NaN when the update keeps the current zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
