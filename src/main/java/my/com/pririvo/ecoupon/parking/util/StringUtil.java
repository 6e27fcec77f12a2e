package my.com.pririvo.ecoupon.parking.util;

/**
 * Formats durations and times as text, and adds a null-safe string comparison to the inherited
 * utilities.
 */
public class StringUtil extends my.com.pririvo.util.StringUtil {

    public static StringBuilder appendTimeUnit(StringBuilder sb, int time, String unit) {
        if (time > 0) {
            sb.append(time);
            sb.append(" ");
            sb.append(unit);
            if (time > 1) sb.append("s");
        }

        return sb;
    }

    /**
     * Example: 125 gives "2 hours, 5 minutes", 60 gives "1 hour", and 0 gives an empty string
     * because zero units are skipped.
     */
    public static String getDurationString(int duration) {
        // duration is measured in minutes

        int hour = duration / 60;
        int minutes = duration % 60;

        StringBuilder sb = appendTimeUnit(new StringBuilder(), hour, "hour");
        if (hour > 0 && minutes > 0) {
            sb.append(", ");
        }
        appendTimeUnit(sb, minutes, "minute");

        return sb.toString();
    }

    /**
     * Two nulls count as equal; a null and a non-null do not.
     */
    public static boolean areEqual(String source, String dest) {
        if (source == null) {
            return dest == null ;
        }
        return source.equals(dest);
    }

    /**
     * Hours do not wrap at 24: 90,000,000 gives "25:00:00", and 3,725,000 gives "01:02:05".
     */
    public static String getHMS(long millis) {
        long seconds = (millis / 1000) % 60 ;
        long minutes = ((millis / 1000) / 60) % 60 ;
        long hours   = (((millis / 1000) / 60) / 60) ;

        return "" + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }
}
