package my.com.pririvo.ecoupon.parking.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import my.com.pririvo.ecoupon.parking.constants.AppInfo;

/**
 * Listens to the GPS and network providers from construction until stopListening, and hands each
 * fix on as a LocationInfo without an address. Without a location permission no updates come,
 * and the providers are reported as not enabled.
 */
public abstract class LocationInfoListener implements LocationListener {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    public LocationInfoListener(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True only when at least one enabled provider took the request.
        boolean listening = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                try {
                    // Updates come on the main thread, at most once a minute or every 50 metres.
                    locationManager.requestLocationUpdates(provider, AppInfo.MINIMUM_TIME_BETWEEN_UPDATES,
                            AppInfo.MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                    listening = true;
                } catch (SecurityException e) {
                    // Without a permission this provider is skipped, and the other may still be
                    // tried.
                    e.printStackTrace();
                }
            }
        }
        // Called from this constructor, so it runs before a subclass's own constructor body and
        // field initialisers.
        anyProviderEnabled(listening);
    }

    public abstract void onLocationInfoChanged(LocationInfo info);

    public abstract void anyProviderEnabled(boolean enabled);

    public void stopListening() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        // Only the position is set; zoom stays 0 and the address null.
        LocationInfo info = new LocationInfo();
        info.setLatitude(fix.getLatitude());
        info.setLongitude(fix.getLongitude());
        onLocationInfoChanged(info);
    }

    @Override
    public void onProviderEnabled(String provider) {
        anyProviderEnabled(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        boolean enabled = false;
        for (String each : PROVIDERS) {
            // Both providers are checked, since the one turned off may not have been the only one
            // on.
            enabled |= locationManager.isProviderEnabled(each);
        }
        anyProviderEnabled(enabled);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
