// Stand-in for Google Maps' com.google.android.gms.maps.Projection (the Maps SDK draws through
// Google Play services, which is not on the JVM).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Turns a point on the map view into the place shown there, for the camera at the time the
 * projection was made. The map is Web Mercator: the whole world is 256 dp wide at zoom 0 and twice
 * as wide at each zoom level up, with the camera's target at the centre of the view; it reaches
 * to latitude 85.0511 north and south, where the map is square.
 */
public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878d;

    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256d * Math.pow(2d, camera.zoom) * view.getResources().getDisplayMetrics().density;
        double targetLatitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, camera.target.latitude));
        double sinLatitude = Math.sin(Math.toRadians(targetLatitude));
        double centerX = (camera.target.longitude + 180d) / 360d * worldSize;
        double centerY = (0.5d - Math.log((1d + sinLatitude) / (1d - sinLatitude)) / (4d * Math.PI)) * worldSize;

        double x = centerX + point.x - view.getWidth() / 2d;
        double y = centerY + point.y - view.getHeight() / 2d;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * y / worldSize))));
        double longitude = x / worldSize * 360d - 180d;
        return new LatLng(latitude, longitude);
    }
}
