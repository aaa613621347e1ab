/*
 * Pins GeneralTimeUtil's date formats against SimpleDateFormat in the default locale. A time today
 * shows only hours and minutes, another day this year adds month and day, and a time last year
 * adds the year as well. It also checks that formatDuration rounds a partial unit up and that
 * toMinutes drops leftover seconds.
 */
package cn.cydevex.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class GeneralTimeUtilTest {

    private static String fmt(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void generalTimeLeavesOutWhatTheReaderKnows() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        assertEquals("09:05", GeneralTimeUtil.generalTime(today.getTimeInMillis()));

        Calendar otherDay = (Calendar) today.clone();
        // Moves to day 1 of the year, or to day 2 if today is day 1, so the date is always a
        // different day in the same year.
        otherDay.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
        assertEquals(fmt("MM-dd", otherDay.getTimeInMillis()) + " 09:05",
                GeneralTimeUtil.generalTime(otherDay.getTimeInMillis()));

        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(fmt("yyyy-MM-dd", lastYear.getTimeInMillis()) + " 09:05",
                GeneralTimeUtil.generalTime(lastYear.getTimeInMillis()));
    }

    @Test
    public void durationCountsAPartUnitWhole() {
        assertEquals("2", GeneralTimeUtil.formatDuration(null, 61, 60));
        assertEquals("1", GeneralTimeUtil.formatDuration(null, 60, 60));
        // 119000 ms is 1 minute 59 seconds, reported as 1.
        assertEquals(1, GeneralTimeUtil.toMinutes(119_000));
    }
}
