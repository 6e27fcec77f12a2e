// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (Play
// services is a device service that is not on the JVM): it reports the services present.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Tells whether Google Play services can be used on this device. The stand-in's services (its
 * maps, messaging and instance id) are always there, so the answer is always SUCCESS.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No code the stand-in reports can be fixed by the user (it reports no error at all).
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Null, as for every code the user cannot resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
