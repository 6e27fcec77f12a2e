/*
 * Holds integer codes that tell apart activity results and permission requests.
 */
package my.com.pririvo.ecoupon.parking.constants;

public class ActivityRequestCode {
    /**
     * These are 257, 258 and 259, above the permission codes, which are 1 and 1000 to 1004.
     */
    public static final int PARKING_IMAGE_CAPTURE = (1 << 8) + 1;
    public static final int BARCODE = (1 << 8) + 2;
    public static final int GHL = (1 << 8) + 3;

    // Permission Request Codes

    public final static int SIGN_IN = 1;
    public static final int ACCESS_FINE_LOCATION = 1000;
    public static final int CAMERA = ACCESS_FINE_LOCATION + 1;
    public static final int READ_PHONE_STATE = CAMERA + 1;
    public static final int READ_PHONE_STATE_SIGN_UP = READ_PHONE_STATE + 1;
    public static final int READ_EXTERNAL_STORAGE = READ_PHONE_STATE_SIGN_UP + 1;
}
