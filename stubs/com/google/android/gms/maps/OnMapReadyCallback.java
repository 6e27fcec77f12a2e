// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (the Maps SDK draws
// through Google Play services, which is not on the JVM).
package com.google.android.gms.maps;

/**
 * Called with the map once it can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
