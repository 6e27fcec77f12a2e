/*
 * Checks objects, strings and collections for null or emptiness, with each check paired with its
 * negation.
 */
package my.com.pririvo.util;

import java.util.Collection;

public class ValidationUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    public static boolean isNullOrEmpty(String s) {
        // Only the length counts, so a string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean nonNullAndNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static boolean nonNullAndNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * Stops at the first null or empty string; with no arguments the loop never runs and the
     * result is false, so allNonNullAndNotEmpty() with no arguments is true.
     */
    public static boolean anyNullOrEmpty(String... strings) {
        for (String s : strings) {
            if (isNullOrEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean allNonNullAndNotEmpty(String... strings) {
        return !anyNullOrEmpty(strings);
    }
}
