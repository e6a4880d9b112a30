package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps callback, which is not available here: told when the map of a
 * SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
