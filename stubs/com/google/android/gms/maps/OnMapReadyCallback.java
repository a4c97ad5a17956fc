// Stand-in for Google Maps' OnMapReadyCallback, written for this app because the Maps library is
// not served by any registry here. It is the plain callback that MapFragment.getMapAsync calls
// with the (renderer-less) GoogleMap stand-in.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
