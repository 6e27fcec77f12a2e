/*
 * Holds a preference key and a local broadcast action used by token registration.
 */
package my.com.pririvo.ecoupon.parking.service;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
