/*
 * Holds four string constants, each valued as its own name, so each can serve as a fixed key.
 */
package my.com.pririvo.ecoupon.parking.constants;

public class Constants {
    public static final String ISMYPARKING = "ISMYPARKING";
    public static final String ISEXTEND = "ISEXTEND";
    public static final String SMS_MILLIS = "SMS_MILLIS";
    public static final String SOUND_ALARM = "SOUND_ALARM";
}
