// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play services
// is a device service that is not on the JVM): only the codes the app reads.
package com.google.android.gms.common;

/**
 * Result codes of a connection to Google Play services.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
