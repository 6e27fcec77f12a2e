package my.com.pririvo.ecoupon.parking.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between millisecond counts and hours, minutes and seconds, and renders them as short
 * labels, clock strings or sentences. Time holds a value split into fields. Setting a smaller unit
 * carries the overflow upward, so setMillis fills every field through setSeconds, setMinutes and
 * setHours in turn.
 */
public class TimeUtil {

    public static Time getTime(int millis) {
        Time t = new Time();
        t.setMillis(millis);
        return t;
    }

    /**
     * Example: 120 gives "2H", 90 gives "1.30H", 65 gives "1.5H" since minutes are not padded, 45
     * gives "45M", and 0 gives "0M".
     */
    public static String toShortForm(int minutes) {
        int hour = minutes / 60;
        int min = minutes % 60;
        if (hour > 0) {
            if (min > 0) {
                return hour + "." + min + "H";
            } else {
                return hour + "H";
            }
        } else {
            return min + "M";
        }
    }

    /**
     * Example: 1 h, 2 min, 3 s and 4 ms give 4 + 1000 × (3 + 60 × 62) = 3,723,004.
     */
    public static long getMillis(long hours, long minutes, long seconds, long millis) {
        return millis + 1000 * (seconds + 60 * (minutes + 60 * hours));
    }

    public static class Time {

        private long hours;
        private long minutes;
        private long seconds;
        private long millis; // 0 - 999

        public Time() {}

        public Time(long millis) {
            setMillis(millis);
        }

        public long getMillis() {
            return millis;
        }

        /**
         * Example: 3,723,004 keeps 4 as millis. The 3723 seconds split into 3 s and 62 min, which
         * split into 2 min and 1 h.
         */
        public void setMillis(long millis) {
            setSeconds((long)Math.floor(millis / 1000));
            this.millis = millis % 1000 ;
        }

        public long getSeconds() {
            return seconds;
        }

        public void setSeconds(long seconds) {
            setMinutes((long)Math.floor(seconds / 60));
            this.seconds = seconds % 60;
        }

        public long getMinutes() {
            return minutes;
        }

        public void setMinutes(long minutes) {
            setHours((long)Math.floor(minutes / 60));
            this.minutes = minutes % 60;
        }

        public long getHours() {
            return hours;
        }

        /**
         * Hours are stored as given with no upper bound; it is the only setter that does not
         * carry.
         */
        public void setHours(long hours) {
            this.hours = hours;
        }

        @Override
        public String toString() {
            return String.format("%02d:%02d:%02d", getHours(), getMinutes(), getSeconds());
        }

        public String toSentenceString() {
            List<String> parts = new ArrayList<>();
            if (getHours() > 0) {
                parts.add(String.format("%d hours", getHours()));
            }
            if (getMinutes() > 0) {
                parts.add(String.format("%d minutes", getMinutes()));
            }
            if (getSeconds() > 0) {
                parts.add(String.format("%d seconds", getSeconds()));
            }
            return StringUtil.implode(parts).toString();
        }
    }
}
