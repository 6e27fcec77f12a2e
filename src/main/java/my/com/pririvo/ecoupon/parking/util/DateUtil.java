/*
 * Formats dates in fixed patterns and does small calendar arithmetic. Every format method goes
 * through the private format, which returns null for a null date. It also sets the Singapore time
 * zone on the shared formatter before each use, so output is in that zone whatever the device zone
 * is. The arithmetic and parsing methods use Calendar.getInstance in the device's default zone, so
 * their field changes follow local time.
 */
package my.com.pririvo.ecoupon.parking.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import my.com.pririvo.util.ValidationUtil;

public class DateUtil {
    /**
     * Month names come from the default locale, since no locale is given.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    private final static DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
    private final static DateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
    /**
     * Uses 24-hour hours and only letters, digits, an underscore and dots, for use in file names,
     * and the result changes once per second.
     */
    private final static DateFormat pictureDateTimeFormat = new SimpleDateFormat("ddMMMyyyy_HH.mm.ss");
    private final static DateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    private final static TimeZone tz = TimeZone.getTimeZone("Singapore");

    public static Date getAfterMinutes(Date orgDate, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(orgDate);
        return getAfterMinutes(c, minute);
    }

    public static Date getAfterMinutes(Calendar c, int minute) {
        // Changes the passed calendar in place, so a caller's Calendar moves too, and negative
        // minutes go back in time.
        c.add(Calendar.MINUTE, minute);
        return c.getTime();
    }

    public static String formatDate(Date date) {
        return format(dateFormat, date);
    }

    public static String formatTime(Date time) {
        return format(timeFormat, time);
    }

    public static String formatDateTime(Date dateTime) {
        return format(dateTimeFormat, dateTime);
    }

    public static String formatPictureFileDateTime(Date dateTime) {
        return format(pictureDateTimeFormat, dateTime);
    }

    public static String formatYYYYMMDDHHMMSS(Date dateTime) {
        return format(yyyyMMddHHmmss, dateTime);
    }

    private static String format(DateFormat format, Date date) {
        if (date == null || format == null) return null;
        format.setTimeZone(tz);
        return format.format(date);
    }

    private static Date parse(DateFormat format, String dateString) {
        try {
            if (ValidationUtil.isNullOrEmpty(dateString) || format == null) return null;
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatRangeTimeOnly(final Date startDate, final Date endDate) {
        return formatTime(startDate) + " - " + formatTime(endDate);
    }

    public static String formatRangeDateTime(final Date startDate, final Date endDate) {
        StringBuilder value = new StringBuilder();
        String sStartDate = formatDate(startDate);
        String sEndDate = formatDate(endDate);
        // Days are compared by their formatted text, so the comparison is made in the Singapore
        // zone; a null startDate gives null here and the equals call throws NullPointerException.
        boolean sameDay = sStartDate.equals(sEndDate);
        value.append(sStartDate);
        // The same day gives date, comma, start time, dash, end time; different days give start
        // date, start time, dash, end date, end time, separated by spaces.
        if (sameDay) {
            value.append(", ");
        } else {
            value.append(" ");
        }
        value.append(formatTime(startDate));
        value.append(" - ");
        if (!sameDay) {
            value.append(sEndDate);
            value.append(" ");
        }
        value.append(formatTime(endDate));
        return value.toString();
    }

    public static Date withoutSeconds(Date orgDate) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(orgDate);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date withoutSeconds() {
        return withoutSeconds(new Date());
    }

    public static Date getDate() {
        return new Date();
    }

    public static Integer getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    /**
     * Epoch second to date.
     */
    public static Date parseMOLPayDate(String epochSecond) {
        long epoch = Long.parseLong(epochSecond);
        // Seconds become milliseconds, so "1" gives one second after the epoch, and non-numeric
        // text throws NumberFormatException.
        return new Date(epoch * 1000);
    }

    /**
     * Add second.
     */
    public static Date addSec(Date orgDate, int second) {
        Calendar c = Calendar.getInstance();
        c.setTime(orgDate);
        c.add(Calendar.SECOND, second);
        return c.getTime();
    }

    /**
     * Parse HH:MM:SS into date time on the same date of the base date.
     */
    public static Date parseHHMMSS(Date baseDate, String hhMMSS) {
        Calendar c = Calendar.getInstance();
        c.setTime(baseDate);
        // The text needs at least three colon-separated numeric parts, so "14:05:09" keeps the
        // base date and sets 14:05:09.000 in the device's zone.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhMMSS.split(":")[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hhMMSS.split(":")[1]));
        c.set(Calendar.SECOND, Integer.parseInt(hhMMSS.split(":")[2]));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
