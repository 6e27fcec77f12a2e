// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (the Maps SDK draws through
// Google Play services, which is not on the JVM).
package com.google.android.gms.maps;

/**
 * The map's on-screen controls. The stand-in map draws no controls, so there is nothing to show
 * or hide.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
