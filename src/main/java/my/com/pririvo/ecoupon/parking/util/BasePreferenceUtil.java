/*
 * Reads and writes typed values in the app's default shared preferences, keyed by string. store
 * picks the editor call from the runtime class of the value, removes the key on null and commits
 * synchronously, and remove is simply store with null. Dates are kept as epoch milliseconds in a
 * long and read back through getDate, where 0 stands for no value.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class BasePreferenceUtil {
    public static void remove(Context context, String key) {
        store(context, key, null);
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static Date getDate(Context context, String key) {
        return getDate(context, key, null);
    }

    public static Date getDate(Context context, String key, Date defValue) {
        // A missing key and a stored epoch of 0 both read as 0 here, so both return defValue.
        long longDate = getLong(context, key, 0L);
        if (longDate == 0L) return defValue;
        return new Date(longDate);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defValue);
    }

    public static void store(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Remove.
        if (value == null) {
            editor.remove(key);
        }

        // Store String.
        else if (value instanceof String) {
            editor.putString(key, (String) value);
        }

        // Store Date.
        else if (value instanceof Date) {
            // Recurses with the Long from getTime, so the date is written by the Long branch in
            // its own editor and commit, and the outer editor then commits with no change.
            store(context, key, ((Date) value).getTime());
        }

        // Store boxed types.
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Double) {
            // Doubles are narrowed to float, so they read back only through getFloat and keep only
            // float precision.
            editor.putFloat(key, ((Double) value).floatValue());
        }
        else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }

        // Store by primitive class.
        else if (value.getClass() == boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value.getClass() == int.class) {
            editor.putInt(key, (Integer) value);
        }
        else if (value.getClass() == long.class) {
            editor.putLong(key, (Long) value);
        }
        else if ((value.getClass() == double.class) || (value.getClass() == float.class)) {
            editor.putFloat(key, (Float) value);
        }
        // commit writes to storage before returning, and a value of an unlisted type reaches this
        // line with no editor call, so its key stays unchanged.
        editor.commit();
    }
}
