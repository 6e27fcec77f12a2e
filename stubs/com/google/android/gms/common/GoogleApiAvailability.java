// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (Play
// services is a device service that is not on the JVM): it reports the services present, unless
// a test sets another answer.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Tells whether Google Play services can be used on this device. The stand-in's services (its
 * maps, messaging and instance id) are always there, so the answer is SUCCESS unless a test
 * sets {@link #result} (as for a device whose Play services need an update).
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** What isGooglePlayServicesAvailable answers. */
    public static int result = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    /**
     * No code the stand-in reports can be fixed by the user (it has no dialog to fix one with).
     */
    public boolean isUserResolvableError(int errorCode) {
        // False even for SERVICE_VERSION_UPDATE_REQUIRED, which Play services reports as
        // user-resolvable.
        return false;
    }

    /**
     * Null, as for every code the user cannot resolve.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
