package my.com.pririvo.ecoupon.parking.util;

import android.util.Patterns;

import my.com.pririvo.util.ValidationUtil;

/**
 * The app's checks: those of the shared ValidationUtil, and the email check that needs Android.
 */
public class ValidateUtil extends ValidationUtil {

    /**
     * A null or empty text is not a valid email address.
     */
    public static boolean validEmail(String email) {
        // Null is tested first because matcher throws on null; an empty string fails the pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
