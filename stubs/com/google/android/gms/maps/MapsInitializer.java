// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (the Maps SDK draws
// through Google Play services, which is not on the JVM).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Readies the Maps classes before they are used. The real one loads the renderer from Google Play
 * services; the stand-in map needs nothing loaded, so it is always ready.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
