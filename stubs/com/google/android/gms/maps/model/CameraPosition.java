// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (the Maps SDK draws
// through Google Play services, which is not on the JVM).
package com.google.android.gms.maps.model;

/**
 * Where the map's camera looks: the point at the centre of the view and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
