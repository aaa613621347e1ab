/*
 * Checks ScheduleTimeUtils' date labels. formatScheduleDate returns a pattern with one %s slot,
 * and its date part depends on how far the time lies from now. getWeekdayName turns a timestamp
 * into a weekday name, checked here against Robolectric's default English resources.
 */
package com.obvalia.baselogic

import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.utils.ContextUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleTimeUtilsTest {

    @Before
    fun setUp() {
        ContextUtil.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun scheduleDateNamesTodayAndTomorrowAndShowsTheYearOnlyWhenItDiffers() {
        val now = System.currentTimeMillis()
        // the callers fill the pattern with the class's weekday and time
        assertEquals("Today Thursday 09:30", String.format(ScheduleTimeUtils.formatScheduleDate(now), "Thursday 09:30"))
        // 86,400,000 ms is one day, so this time falls on tomorrow's date.
        assertEquals("Tomorrow Friday 09:30", String.format(ScheduleTimeUtils.formatScheduleDate(now + 86_400_000L), "Friday 09:30"))

        val later = Calendar.getInstance().apply { timeInMillis = now; add(Calendar.DATE, 3) }
        val sameYear = ScheduleTimeUtils.formatScheduleDate(later.timeInMillis)
        // Three days on is neither today nor tomorrow, so a plain date comes before the slot. The
        // alternation also accepts the full-year form in case the three days cross into a new
        // year.
        assertTrue(sameYear, sameYear.matches(Regex("(\\d{2}-\\d{2}|\\d{4}-\\d{2}-\\d{2}) %s")))

        val nextYear = Calendar.getInstance().apply { timeInMillis = now; add(Calendar.YEAR, 1) }
        // A year later always differs in year, so only the four-digit-year form is accepted.
        assertTrue(ScheduleTimeUtils.formatScheduleDate(nextYear.timeInMillis).matches(Regex("\\d{4}-\\d{2}-\\d{2} %s")))
    }

    @Test
    fun weekdayNameFollowsTheCalendarDay() {
        val sunday = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 13, 12, 0) }
        assertEquals("Sunday", ScheduleTimeUtils.getWeekdayName(RuntimeEnvironment.getApplication(), sunday.timeInMillis))
        sunday.add(Calendar.DATE, 6)
        // Six days after a Sunday is a Saturday.
        assertEquals("Saturday", ScheduleTimeUtils.getWeekdayName(RuntimeEnvironment.getApplication(), sunday.timeInMillis))
    }
}
