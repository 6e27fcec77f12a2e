// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (the Maps SDK draws through
// Google Play services, which is not on the JVM).
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees: latitude kept within -90..90, longitude wrapped into
 * -180..180 (180 itself becomes -180).
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90d, Math.min(90d, latitude));
        if (-180d <= longitude && longitude < 180d) {
            this.longitude = longitude;
        }
        else {
            this.longitude = ((longitude - 180d) % 360d + 360d) % 360d - 180d;
        }
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
