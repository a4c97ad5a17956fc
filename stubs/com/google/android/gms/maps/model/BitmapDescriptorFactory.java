// Stand-in for Google Maps' BitmapDescriptorFactory, written for this app because the Maps
// library is not served by any registry here. fromResource wraps the resource id in a
// BitmapDescriptor without loading or checking the drawable.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
