package my.com.pririvo.ecoupon.parking.util;

import android.util.Patterns;

import java.util.Collection;

public class ValidateUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    public static boolean nonNullAndNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * A null or empty text is not a valid email address.
     */
    public static boolean validEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
