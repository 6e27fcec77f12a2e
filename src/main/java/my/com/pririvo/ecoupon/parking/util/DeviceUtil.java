/*
 * Collects device and build details into one debug string, and checks for an active network
 * connection. Both network checks read only the active network's state from the connectivity
 * service. Neither opens a connection, so a connected network without working internet still
 * counts as available. Any exception in either check gives false.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class DeviceUtil {
    /**
     * Log tag for the info and error messages below.
     */
    private final static String TAG = "DeviceUtil";

    public static String getDeviceSuperInfo(String speedNetwork) {
        Log.i(TAG, "getDeviceSuperInfo");
        // The string starts with an HTML bold label, and each field is appended after a "| "
        // separator, so the result is one line of separated fields.
        String infoSpec = "<b>Debug-info:</b>";
        try {
            infoSpec += "| OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";

            infoSpec += "| OS API Level: " + Build.VERSION.SDK_INT;

            infoSpec += "| Device: " + android.os.Build.DEVICE;

            infoSpec += "| Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

            infoSpec += "| RELEASE: " + Build.VERSION.RELEASE;

            infoSpec += "| BRAND: " + Build.BRAND;

            infoSpec += "| DISPLAY: " + Build.DISPLAY;

            infoSpec += "| CPU_ABI: " + Build.CPU_ABI;

            infoSpec += "| CPU_ABI2: " + Build.CPU_ABI2;

            infoSpec += "| FINGERPRINT: " + Build.FINGERPRINT;

            infoSpec += "| UNKNOWN: " + android.os.Build.UNKNOWN;

            infoSpec += "| HARDWARE: " + Build.HARDWARE;

            infoSpec += "| Build ID: " + Build.ID;

            infoSpec += "| MANUFACTURER: " + Build.MANUFACTURER;

            infoSpec += "| SERIAL: " + Build.SERIAL;

            infoSpec += "| USER: " + Build.USER;

            infoSpec += "| HOST: " + Build.HOST;

            infoSpec += "| TAGS : " + Build.TAGS;

            infoSpec += "| TIME : " + Build.TIME;

            infoSpec += "| TYPE : " + Build.TYPE;

            infoSpec += "| BOARD : " + Build.BOARD;

            infoSpec += "| BOOTLOADER : " + Build.BOOTLOADER;

            // The caller's speed text is appended as given, and null prints as "null".
            infoSpec += "| SPEED DOWNLOAD NETWORK : " + speedNetwork;
        } catch (Exception e) {
            Log.e(TAG, "Error getting Device INFO");
        }
        return infoSpec;
    }

    public static boolean isNetworkAvailable(final Context context) {
        try {
            try {

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // isConnectedOrConnecting is also true while a connection is still being set up,
                // not only once it is up.
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } catch (Throwable ignored) {
        }
        return false;

    }

    public static boolean isInternetAvailable(final Context context) {
        boolean isReachable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // The same test as isNetworkAvailable, where a null active network means no
            // connection.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                isReachable = true;
            }
        } catch (Exception ignored) {
        }

        return isReachable;
    }
}
