/*
 * Returns the device's last cached location without requesting a new fix, preferring the GPS
 * provider and falling back to the passive one.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

public class LocationUtil {

    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            // Without either location permission the result is null, before any provider is
            // queried.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }

            // First, check GPS location.
            bestLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (bestLocation != null) return bestLocation;

            // Second, if no GPS, try passive.
            bestLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        // The result is also null when the location service is unavailable or neither provider has
        // a cached fix, and the network provider is never asked.
        return bestLocation;
    }
}
