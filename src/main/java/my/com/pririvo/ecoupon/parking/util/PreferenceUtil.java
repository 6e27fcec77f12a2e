/*
 * Saves and reads app settings under fixed key strings through store and get helpers inherited
 * from BasePreferenceUtil. Notification, sound, GPS and vibration flags are booleans, the last
 * vehicle sync is a Date, and the notification list is a string whose format is left to the
 * caller. Recent photo paths are kept as one JSON array of strings, newest first, and read back
 * with a Gson TypeToken so the element type survives.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.com.pririvo.util.JsonUtil;

public class PreferenceUtil extends BasePreferenceUtil {

    private static final String LAST_PHOTO_PATH = "LAST_PHOTO_PATH";
    /**
     * Cap on remembered photo paths; addLastPhotoPath drops the oldest to stay within it.
     */
    private static final int PHOTO_COUNT_MAX = 4;

    private static final String SHOW_NOTIFICATION = "SHOW_NOTIFICATION";
    private static final String PLAY_SOUND = "PLAY_SOUND";
    private static final String ENABLE_GPS = "ENABLE_GPS";
    private static final String DO_VIBRATE = "DO_VIBRATE";
    private static final String PRE_NOTIFY_MINUTES = "PRE_NOTIFY_MINUTES";
    private static final String LAST_VEHICLE_SYNC = "LAST_VEHICLE_SYNC";
    private static final String NOTIFICATION_LIST = "NOTIFICATION_LIST";

    /**
     * Prepends filename so index 0 is the newest. Example with four stored: [c, b, a, z] plus d
     * removes z, then gives [d, c, b, a]. Only a list of exactly four is trimmed, and a filename
     * already present is added again rather than moved.
     */
    public static void addLastPhotoPath(Context context, String filename) {
        List<String> latestPhotoPath = getLatestPhotoPaths(context);

        if (latestPhotoPath == null) {
            latestPhotoPath = new ArrayList<>();
        }

        if (latestPhotoPath.size() == PHOTO_COUNT_MAX) {
            latestPhotoPath.remove(PHOTO_COUNT_MAX - 1);
        }

        latestPhotoPath.add(0, filename);
        setLatestPhotoPath(context, latestPhotoPath);
    }

    public static void setLatestPhotoPath(Context context, List<String> photoPath) {
        store(context, LAST_PHOTO_PATH, JsonUtil.toJson(photoPath));
    }

    /**
     * Returns null, not an empty list, when nothing has been stored yet, so callers must check for
     * it.
     */
    public static List<String> getLatestPhotoPaths(Context context) {
        String value = getString(context, LAST_PHOTO_PATH);

        if (value == null) {
            return null;
        }

        return JsonUtil.fromJson(value, new TypeToken<List<String>>() {}.getType());
    }

    public static void setShowNotification(Context context, boolean value) {
        store(context, SHOW_NOTIFICATION, value);
    }

    public static void setPlaySound(Context context, boolean value) {
        store(context, PLAY_SOUND, value);
    }

    public static void setEnableGps(Context context, boolean value) {
        store(context, ENABLE_GPS, value);
    }

    public static void setDoVibrate(Context context, boolean value) {
        store(context, DO_VIBRATE, value);
    }

    public static boolean getDoVibrate(Context context) {
        return getBoolean(context, DO_VIBRATE);
    }

    public static void setPreNotifyMinutes(Context context, int value) { store(context, PRE_NOTIFY_MINUTES, value); }

    /**
     * Passes 5 to getInt along with the key, as the value used when no minute count has been
     * saved.
     */
    public static int getPreNotifyMinutes(Context context) { return getInt(context, PRE_NOTIFY_MINUTES, 5); }

    public static boolean getPlaySound(Context context) {
        return getBoolean(context, PLAY_SOUND);
    }

    public static boolean getEnableGps(Context context) {
        return getBoolean(context, ENABLE_GPS);
    }

    public static boolean getShowNotification(Context context) {
        return getBoolean(context, SHOW_NOTIFICATION);
    }

    public static void setLastVehicleSync(Context context, Date date) { store(context, LAST_VEHICLE_SYNC, date); }

    public static Date getLastVehicleSync(Context context) { return getDate(context, LAST_VEHICLE_SYNC); }

    /**
     * Stored and returned as one raw string; encoding entries into it is up to the caller.
     */
    public static String getNotificationList(Context context) { return getString(context, NOTIFICATION_LIST); }

    public static void setNotificationList(Context context, String value) { store(context, NOTIFICATION_LIST, value); }

}
