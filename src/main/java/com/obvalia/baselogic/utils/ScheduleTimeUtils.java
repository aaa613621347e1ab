/*
 * Formats schedule dates and aligns weekly recurring slots to a Monday-to-Sunday week. Both
 * alignment methods share one algorithm. They take the target moment (now plus offsetSeconds) and
 * find the Monday 00:00 of its week. They move that window a week ahead when the target is a
 * Sunday or the slot's weekday is earlier than the target's. Then they add or subtract whole weeks
 * until the slot falls inside the window. getWeekdayTime builds the slot from a weekday of the
 * current week at the current clock time; getAlignedStartTime takes the slot's epoch seconds
 * directly.
 */
package com.obvalia.baselogic.utils;

import android.content.Context;

import com.obvalia.talk.baselogic.R;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ScheduleTimeUtils {

    /**
     * Today, tomorrow and any other day end with " %s" for the caller to format. The year appears
     * only when it differs from the current year. "Tomorrow" means now plus 24 h.
     */
    public static String formatScheduleDate(Long time) {
        // Only dates that are neither today nor tomorrow get the "MM-dd" or "yyyy-MM-dd" text
        // followed by " %s"; the today and tomorrow strings come back without the placeholder.
        String pattern = "MM-dd";
        long currentTime = System.currentTimeMillis();
        // Tomorrow is the calendar day containing the moment exactly 86,400,000 ms from now, as
        // compared by TimeUtil.isSameDay.
        long tomorrowTime = currentTime + 86400000L;
        String result;
        if (TimeUtil.isSameDay(time, currentTime)) {
            result = ContextUtil.getContext().getString(R.string.today);
        } else if (TimeUtil.isSameDay(tomorrowTime, time)) {
            result = ContextUtil.getContext().getString(R.string.tomorrow);
        } else {
            if (!TimeUtil.isSameYear(currentTime, time)) {
                pattern = "yyyy-MM-dd";
            }

            result = TimeUtil.formatTime(time, pattern) + " %s";
        }

        return result;
    }

    /**
     * 获取指定星期几（0 为周日）对应的时间戳（毫秒），并按整周调整到目标时间所在的周区间内
     */
    public static long getWeekdayTime(int weekday, long offsetSeconds) {
        long result = 0L;
        long startTime;
        long weekStart;
        long nextWeekStart;

        try {
            //当前星期
            long currentTime = System.currentTimeMillis();
            long targetTime = currentTime + 1000 * offsetSeconds;//时间
            Date currentDate = new Date(currentTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int currentWeekday = dayOfWeek - 1;
            //星期
            Calendar weekdayCalendar = Calendar.getInstance();
            // Days run from 0 = Sunday to 6 = Saturday here, but the week is treated as Monday to
            // Sunday. For Sunday the calendar moves forward (7 - current) % 7 days, and when today
            // is Sunday other weekdays move back (7 - weekday) % 7 days. Example: weekday 3 on a
            // Friday (5) adds 3 - 5 = -2 days, giving this week's Wednesday.
            if(weekday == 0){
                weekdayCalendar.add(Calendar.DATE, (7 - currentWeekday) % 7);
            }else if(currentWeekday == 0){
                weekdayCalendar.add(Calendar.DATE, 0 - (7 - weekday) % 7);
            }else {
                weekdayCalendar.add(Calendar.DATE, weekday - currentWeekday);
            }
            // The slot keeps the current clock time of day; dividing by 1000 here and multiplying
            // back at startTime drops the milliseconds.
            long weekdaySeconds = weekdayCalendar.getTime().getTime() / 1000;
            //时间戳
            Date targetDate = new Date(targetTime);
            calendar.setTime(targetDate);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int targetWeekday = dayOfWeek - 1;

            startTime = weekdaySeconds * 1000;
            Date startDate = new Date(startTime);//星期
            calendar.setTime(startDate);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int startWeekday = dayOfWeek - 1;

            //获取时区
            TimeZone timeZone = TimeZone.getDefault();
            int rawOffset = timeZone.getRawOffset();
            // Subtracting the milliseconds since local midnight, computed with the zone's raw
            // standard-time offset, gives the target day's 00:00. Daylight-saving shifts are not
            // part of that offset.
            long timeOfDay = (targetTime + (long) rawOffset) % 86400000L;

            targetTime -= timeOfDay;
            Date dayStartDate = new Date(targetTime);//当天零点
            Calendar weekCalendar = Calendar.getInstance();
            weekCalendar.setTime(dayStartDate);
            int weekCalendarDay = weekCalendar.get(Calendar.DAY_OF_WEEK);//当前星期
            int dayStartWeekday = weekCalendarDay - 1;
            // Monday 00:00 of the target's week: a Sunday goes back 6 days, any other day goes
            // back (weekday - 1) days.
            if(dayStartWeekday == 0){
                weekCalendar.add(Calendar.DATE, - 6);
            }else {
                weekCalendar.add(Calendar.DATE, 1 - dayStartWeekday);
            }
            weekStart = weekCalendar.getTime().getTime();// 本周一 00:00:00
            weekCalendar.add(Calendar.DATE, 7);
            nextWeekStart = weekCalendar.getTime().getTime();// 下周一 00:00:00
            weekCalendar.add(Calendar.DATE, 7);
            long weekAfterNextStart = weekCalendar.getTime().getTime(); // 下下周一 00:00:00
            // Example: a Wednesday slot (3) with a Friday target (5) shifts the window to next
            // week, so the loop below moves the slot 7 days ahead to next Wednesday. With a Monday
            // target there is no shift and this week's Wednesday is kept. A slot on the target's
            // own weekday is also kept, even if its time has passed. A Sunday slot (0) always
            // shifts.
            boolean shiftToNextWeek = targetWeekday == 0 || startWeekday < targetWeekday;
            if (shiftToNextWeek) {
                weekStart = nextWeekStart;
                nextWeekStart = weekAfterNextStart;
            }
        } catch (Exception e) {
            // Any failure while building the window returns 0.
            e.printStackTrace();
            return result;
        }

        try {
            // Calendar.add by 7 days keeps the local clock time across daylight-saving changes,
            // unlike adding a fixed millisecond count; each step is logged.
            if (startTime < weekStart) {
                while (startTime < weekStart) {
                    Date date = new Date(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, 7);
                    startTime = calendar.getTime().getTime();
                    LogEx.log("startTime:" + TimeUtil.formatDate(startTime));
                }
            } else if (startTime >= nextWeekStart) {
                while (startTime >= nextWeekStart) {
                    Date date = new Date(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -7);
                    startTime = calendar.getTime().getTime();
                    LogEx.log("startTime:" + TimeUtil.formatDate(startTime));
                }
            }
        } catch (Exception e) {
            // A failure during stepping returns the slot as far as it was moved.
            e.printStackTrace();
        }

        result = startTime;
        return result;
    }

    /**@see ScheduleTimeUtils#getWeekdayTime */
    public static long getAlignedStartTime(long startSeconds, long offsetSeconds) {
        long result = 0L;
        long startTime;
        long weekStart;
        long nextWeekStart;

        try {
            long targetTime = System.currentTimeMillis();
            targetTime += 1000 * offsetSeconds;
            Date targetDate = new Date(targetTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(targetDate);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int targetWeekday = dayOfWeek - 1;
            // startSeconds are epoch seconds; the slot keeps its own time of day and moves only by
            // whole weeks.
            startTime = startSeconds * 1000;
            Date startDate = new Date(startTime);
            calendar.setTime(startDate);
            dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int startWeekday = dayOfWeek - 1;
            TimeZone timeZone = TimeZone.getDefault();
            int rawOffset = timeZone.getRawOffset();
            long timeOfDay = (targetTime + (long) rawOffset) % 86400000L;
            targetTime -= timeOfDay;
            Date dayStartDate = new Date(targetTime);
            Calendar weekCalendar = Calendar.getInstance();
            weekCalendar.setTime(dayStartDate);
            int weekCalendarDay = weekCalendar.get(Calendar.DAY_OF_WEEK);
            int dayStartWeekday = weekCalendarDay - 1;
            if (dayStartWeekday == 0) {
                weekCalendar.add(Calendar.DATE, -6);
            } else {
                weekCalendar.add(Calendar.DATE, 1 - dayStartWeekday);
            }

            weekStart = weekCalendar.getTime().getTime();
            weekCalendar.add(Calendar.DATE, 7);
            nextWeekStart = weekCalendar.getTime().getTime();
            weekCalendar.add(Calendar.DATE, 7);
            long weekAfterNextStart = weekCalendar.getTime().getTime();
            boolean shiftToNextWeek = targetWeekday == 0 || startWeekday < targetWeekday;
            if (shiftToNextWeek) {
                weekStart = nextWeekStart;
                nextWeekStart = weekAfterNextStart;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        try {
            if (startTime < weekStart) {
                while (startTime < weekStart) {
                    Date date = new Date(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, 7);
                    startTime = calendar.getTime().getTime();
                    LogEx.log("startTime:" + TimeUtil.formatDate(startTime));
                }
            } else if (startTime >= nextWeekStart) {
                while (startTime >= nextWeekStart) {
                    Date date = new Date(startTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -7);
                    startTime = calendar.getTime().getTime();
                    LogEx.log("startTime:" + TimeUtil.formatDate(startTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        result = startTime;
        return result;
    }

    public static String getWeekdayName(Context context, Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        weekday -= 1;
        // DAY_OF_WEEK runs from 1 to 7, so weekday is 0 to 6 and the clamp never applies. 6
        // (Saturday) falls through to the last branch, and the day is taken in the default time
        // zone.
        weekday = weekday >= 0 ? weekday : 0;
        String name;
        if (weekday == 0) {
            name = context.getResources().getString(R.string.sunday);
        } else if (1 == weekday) {
            name = context.getResources().getString(R.string.monday);
        } else if (2 == weekday) {
            name = context.getResources().getString(R.string.tuesday);
        } else if (3 == weekday) {
            name = context.getResources().getString(R.string.wednesday);
        } else if (4 == weekday) {
            name = context.getResources().getString(R.string.thursday);
        } else if (5 == weekday) {
            name = context.getResources().getString(R.string.friday);
        } else {
            name = context.getResources().getString(R.string.saturday);
        }

        return name;
    }
}
