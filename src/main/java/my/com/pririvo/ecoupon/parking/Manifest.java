/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package my.com.pririvo.ecoupon.parking;

public final class Manifest {


    public static final class permission {
        public static final String C2D_MESSAGE = "my.com.pririvo.ecoupon.parking.permission.C2D_MESSAGE";
    }

}
