// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (the Maps SDK draws
// through Google Play services, which is not on the JVM).
package com.google.android.gms.maps.model;

/**
 * What a marker is made with: where it stands and its title.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
