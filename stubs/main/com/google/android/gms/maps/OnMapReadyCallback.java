// Stand-in for Play services' OnMapReadyCallback (a host app on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
