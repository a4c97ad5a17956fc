// Stand-in for Google Maps' BitmapDescriptor, written for this app because the Maps library is
// not served by any registry here. It only remembers the drawable resource id it was made from;
// no bitmap is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
