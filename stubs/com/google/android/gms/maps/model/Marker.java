// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (the Maps SDK draws through
// Google Play services, which is not on the JVM).
package com.google.android.gms.maps.model;

/**
 * A marker the map holds, made by GoogleMap.addMarker from its options.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
