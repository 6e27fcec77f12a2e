/*
 * Converts durations between milliseconds and seconds, minutes or hours, with floating-point
 * inputs and results.
 */
package my.com.pririvo.ecoupon.parking.util;

public class Millis {
    public static long fromMinutes(float minutes) {
        return fromSeconds(minutes * 60);
    }

    public static long fromHours(float hours) {
        return fromMinutes(hours * 60);
    }

    public static long fromSeconds(double seconds) {
        // The cast truncates toward zero, so 1.2345 seconds gives 1234 ms and fromMinutes(1.5f)
        // gives 90000.
        return (long) (seconds * 1000);
    }

    public static double toSeconds(long millis) {
        return millis / 1000.0;
    }

    public static float toMinutes(long millis) {
        return (float) (toSeconds(millis) / 60);
    }

    public static float toHours(long millis) {
        return toMinutes(millis) / 60;
    }
}
