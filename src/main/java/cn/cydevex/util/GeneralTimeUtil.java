package cn.cydevex.util;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time texts for the screens, from milliseconds since the epoch in the device zone: a date
 * ("yyyy-MM-dd"), a date and time ("yyyy-MM-dd HH:mm"), and the general time that leaves out what
 * the reader knows (the time alone for today, no year for this year). a, c and f are the short
 * forms of formatTime, formatDate and getDayOfWeekText that some callers use.
 */
public final class GeneralTimeUtil {

    private GeneralTimeUtil() {
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatTime(Context context, long millis) {
        return formatTime(millis);
    }

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String formatDate(Context context, long millis) {
        return formatDate(millis);
    }

    /** "HH:mm" for today, "MM-dd HH:mm" for another day of this year, else the full date and time. */
    public static String generalTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", millis);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("HH:mm", millis);
    }

    public static String generalTime(Context context, long millis) {
        return generalTime(millis);
    }

    public static String generalTime(Context context, Date date) {
        return generalTime(date.getTime());
    }

    /** The weekday's name in the device language, for a Calendar.DAY_OF_WEEK value (Sunday = 1). */
    public static String getDayOfWeekText(Context context, int dayOfWeek) {
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        return dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY ? names[dayOfWeek] : "";
    }

    /** The half of the day (AM or PM, in the device language) that an hour 0-23 falls in. */
    public static String hourClockText(Context context, int hourOfDay) {
        return DateFormatSymbols.getInstance().getAmPmStrings()[hourOfDay < 12 ? 0 : 1];
    }

    /** Whole minutes in a span of milliseconds. */
    public static int toMinutes(long millis) {
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /** Whole days from the moment to now. */
    public static int daysSince(long millis) {
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - millis);
    }

    /** Whole years from the moment (a birthday) to today in the device zone. */
    public static int ageInYears(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < then.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /** A span of seconds counted in units of unitSeconds (60: minutes), a part unit counting whole. */
    public static String formatDuration(Context context, long seconds, int unitSeconds) {
        return String.valueOf((seconds + unitSeconds - 1) / unitSeconds);
    }
}
