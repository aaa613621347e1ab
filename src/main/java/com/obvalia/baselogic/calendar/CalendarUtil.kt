/*
 * Adds events to the system calendar and removes them, working through the CalendarContract
 * providers. insert turns the repeat code and count into a recurrence rule and then requests
 * calendar permission. If permission is granted, it makes sure a calendar exists before adding the
 * event and its pop-up reminder. checkAndAddCalendarAccount returns the first calendar row it
 * finds; when there is none, it creates a calendar under the fixed account constants and looks
 * again. delete scans every event and removes each one whose title equals the given non-empty
 * title. The object keeps no state and sends every call straight to the content resolver.
 */
package com.obvalia.baselogic.calendar

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import androidx.annotation.RequiresPermission
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.permission.PermissionUtil
import java.util.TimeZone

/**
 * @desc 操作日历
 */
object CalendarUtil {

    /**
     * 账号名称
     */
    private const val K_ACCOUNT_NAME = "anonymous@calendar.example"

    /**
     * 账号类型
     */
    private const val K_ACCOUNT_TYPE = "anonymous"

    /**
     * 账号显示名称
     */
    private const val K_ACCOUNT_DISPLAY_NAME = ""

    /**
     * Creates a calendar owned by the fixed account that is visible, synced and set to the
     * device's default time zone. Returns the new row id, or -1 when the provider returns no URI.
     */
    private fun addCalendarAccount(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, K_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, K_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, K_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, K_ACCOUNT_DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        value.put(
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract
                .Calendars.CAL_ACCESS_OWNER
        )
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, K_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

        // Only sync adapters may insert into Calendars, so the URI carries CALLER_IS_SYNCADAPTER
        // together with the account name and type.
        var calendarUri = CalendarContract.Calendars.CONTENT_URI
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, K_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, K_ACCOUNT_TYPE)
            .build()
        val result = context.contentResolver.insert(calendarUri, value) ?: return -1

        return ContentUris.parseId(result)
    }

    /**
     * Returns false when context is null, when no calendar id can be found or created, or when the
     * event insert gives no URI. Otherwise the result says whether the reminder row was inserted
     * too.
     */
    @RequiresPermission(allOf = [Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR])
    private fun addCalendarEvent(
        context: Context?,
        title: String?,
        description: String?,
        startTime: Long,
        endTime: Long,
        eventLocation: String?,
        rrule: String?,
        alarmTime: Int
    ): Boolean {
        // 获取日历账户id
        if (context == null) {
            return false
        }
        val calId = checkAndAddCalendarAccount(context)
        if (calId < 0) {
            return false
        }
        val value = ContentValues()
        // 事件描述
        value.put(CalendarContract.Events.TITLE, title)
        value.put(CalendarContract.Events.DESCRIPTION, description)
        value.put(CalendarContract.Events.EVENT_LOCATION, eventLocation)
        // 日历账号id
        value.put(CalendarContract.Events.CALENDAR_ID, calId)
        // 事件开始的时间
        value.put(CalendarContract.Events.DTSTART, startTime)
        // 事件结束的时间
        value.put(CalendarContract.Events.DTEND, endTime)
        // 有闹钟
        value.put(CalendarContract.Events.HAS_ALARM, 1)
        value.put(CalendarContract.Events.RRULE, rrule)
        // 事件时区
        value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        // 插入成功后会返回event的id
        var result: Uri? = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, value)
            ?: return false

        // 获取新生成日历记录的id(类似数据库id主键)
        val eventId = ContentUris.parseId(result)

        // >>>>>>>>>>>>>>>>>>>> 为新生成的日程添加记录 >>>>>>>>>>>>>>>>>>>>>>

        result = ContentValues().run {
            // alarmTime arrives in seconds and integer division turns it into whole minutes, so
            // 600 gives 10 and 90 gives 1. The reminder is linked to the event by the id parsed
            // from the insert URI.
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            // 闹钟提醒时间
            put(CalendarContract.Reminders.MINUTES, alarmTime / 60)
            // 弹窗提醒
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, this)
        }

        return result != null
    }

    /**
     * 检测日历账户，不存在则添加
     *
     * @param context [Context]
     */
    private fun checkAndAddCalendarAccount(context: Context): Int {
        // 检测日历账户是否存在
        val oldId = checkCalendarAccount(context)
        if (oldId >= 0) {
            return oldId
        } else {
            // After the account is created, the returned id is not used; the lookup runs again,
            // and its first row becomes the result.
            val addResult = addCalendarAccount(context)
            return if (addResult >= 0) {
                // 添加日历账户之后再次获取新插入id
                checkCalendarAccount(context)
            } else {
                -1
            }
        }
    }

    /**
     * 检测日历账户是否存在
     *
     * @param context [Context]
     */
    private fun checkCalendarAccount(context: Context): Int {
        // Queries all calendars with no projection or filter. Returns the _ID of the first row,
        // whichever account owns it, or -1 for a null cursor or an empty table. use closes the
        // cursor on every path.
        val cursor =
            context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null)
        cursor.use { cursor ->
            return if (null == cursor) {
                // 查询返回空值
                -1
            } else {
                val count = cursor.count
                // 存在现有账户,取第一个账户的id返回
                if (count > 0) {
                    cursor.moveToFirst()
                    cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))
                } else {
                    -1
                }
            }
        }
    }

    /**
     * 删除指定标题日历事件
     *
     * @param context [Context]
     */
    fun delete(context: Context?, title: String) {
        if (context == null) {
            return
        }
        // Every event row is read, and titles are compared in code rather than through a selection
        // argument.
        val eventCursor =
            context.contentResolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)
        eventCursor.use { eventCursor ->
            if (null == eventCursor) {
                return
            }
            if (eventCursor.count > 0) {
                // 遍历所有事件，找到title跟需要查询的title一样的项
                eventCursor.moveToFirst()
                while (!eventCursor.isAfterLast) {
                    val eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"))
                    // An empty title never matches, so calling delete with "" removes nothing. The
                    // loop keeps going after a deletion, so every event with that title is
                    // removed.
                    if (!TextUtils.isEmpty(title) && title == eventTitle) {
                        // Calendars._ID is the shared _id column name, which event rows also have.
                        val id = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Calendars._ID))
                        // 该事件的Uri
                        val eventUri =
                            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id.toLong())
                        val rows = context.contentResolver.delete(eventUri, null, null)
                        if (rows == -1) {

                            // 事件删除失败
                            return
                        }
                    }
                    eventCursor.moveToNext()
                }
            }
        }
    }

    /**
     * 向日历插入一条日程
     *
     * @param activity  [Activity]
     * @param title     日程标题
     * @param note      日程小记
     * @param location  日程地地点
     * @param startTime 开始时间ms
     * @param endTime   结束时间ms
     * @param repeat    重复类型
     * @param count     重复次数
     * @param alertTime 提前提醒时间（秒）
     * @param result    插入结果
     */
    @SuppressLint("CheckResult")
    fun insert(
        activity: Activity?,
        title: String,
        note: String,
        location: String,
        startTime: Long,
        endTime: Long,
        repeat: Int,
        count: Int,
        alertTime: Int,
        result: (Boolean) -> Unit
    ) {
        // With no activity, or outside a standard build, the callback gets false at once and no
        // permission is requested.
        if (activity == null || !BaseApp.getInstance().isStandardBuild) {
            result(false)
            return;
        }
        // 重复逻辑
        var occ = "WKST=SU"
        // Repeat codes 1, 2 and 3 mean daily, weekly and monthly. Code 4 and any other value give
        // no frequency, which makes a one-off event.
        val freq = when (repeat) {
            1 -> {
                "FREQ=DAILY"
            }
            2 -> {
                "FREQ=WEEKLY"
            }
            3 -> {
                "FREQ=MONTHLY"
            }
            4 -> {
                ""
            }
            else -> {
                ""
            }
        }
        // For example, repeat 2 with count 5 gives WKST=SU;FREQ=WEEKLY;COUNT=5. Count 0 gives
        // WKST=SU;FREQ=WEEKLY, and repeat 4 gives an empty rule.
        occ = if (TextUtils.isEmpty(freq)) {
            ""
        } else {
            val v1 = "$occ;$freq"
            if (count > 0) {
                "$v1;COUNT=$count"
            } else {
                v1
            }
        }
        // The lambda receives the grant result, and each branch calls result exactly once. The
        // calendar tables are touched only when permission is granted.
        PermissionUtil.requestPermission(activity, PermissionUtil.K_PERMISSION_CALENDAR, {
            if (it) {
                val calId = checkAndAddCalendarAccount(activity)
                // Here an id of 0 also counts as unavailable. addCalendarEvent rejects only
                // negative ids and looks the account up again on its own.
                if (calId > 0) { // 有可用的日历账户
                    result(
                        addCalendarEvent(
                            activity,
                            title, note,
                            startTime, endTime, location, occ, alertTime
                        )
                    )
                } else {
                    result(false)
                }
            } else {
                result(false)
            }
        })

    }
}
