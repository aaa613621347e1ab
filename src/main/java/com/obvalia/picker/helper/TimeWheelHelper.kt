/*
 * Drives four linked wheels (day, AM/PM, hour, minute) so a user can pick a moment between the
 * start and end bounds held by the base helper. setSolar binds the wheels from the layout,
 * registers their listeners, then fills each adapter and initial position from the given Calendar.
 * The listeners form a chain: a day change rebuilds the AM/PM and hour wheels, an AM/PM change
 * rebuilds the hour wheel, and an hour change rebuilds the minute wheel. Each then notifies the
 * change callback. The selected day's millis and the AM flag are shared by all of them, and
 * getTime reads the wheels back into a "yyyy-MM-dd HH:mm" string.
 */
package com.obvalia.picker.helper

import android.view.View
import com.obvalia.picker.R
import com.obvalia.picker.adapter.ArrayWheelAdapter
import com.obvalia.picker.adapter.DayWeekAdapter
import com.obvalia.picker.adapter.NumericWheelAdapter
import com.obvalia.picker.view.WheelView
import com.obvalia.utils.TimeUtil
import java.util.Calendar

class TimeWheelHelper : BaseWheelHelper() {

    /**
     * Minutes of the zone offset beyond whole hours: an offset of 19800 s gives 19800 % 3600 =
     * 1800, then 1800 / 60 = 30. Kotlin's % keeps the sign, so a negative offset gives zero or a
     * negative value.
     */
    private val zoneOffsetMinute = TimeUtil.getZoneOffsetSeconds() % 3600 / 60
    /**
     * Folds the offset minutes into one half hour, so 30 gives 0 and 45 gives 15. It is the
     * earlier of the two minutes offered in half-hour mode.
     */
    private val firstMinute = zoneOffsetMinute % 30
    /**
     * The later half-hour minute, always 30 after firstMinute. For example 15 gives 45.
     */
    private val secondMinute = firstMinute + 30

    private lateinit var mAM: String
    private lateinit var mPM: String
    /**
     * Epoch millis of the selected day, set to startTime plus whole days. startHourNeedIncrease
     * and the listeners compare it with startTime and endTime through isSameDay.
     */
    private var mCurrentDateWeek: Long = 0
    /**
     * False only when the AM/PM wheel shows mPM. getTime then adds 12 to the hour. It stays true
     * in 24-hour mode.
     */
    private var mCurrentIsAM = true
    private var mIs24Hour = true
    private var mShowHalfHour = true

    private lateinit var mWvDateWeek: WheelView//日期+星期几
    private lateinit var mWvAMPM: WheelView//上午下午
    private lateinit var mWvHour: WheelView//小时
    private lateinit var mWvMinute: WheelView//分钟

    /**
     * Whole days from startTimeFor0 to the given millis. Integer division truncates, so 1.5 days
     * later gives index 1 on the day wheel.
     */
    private fun transformToCurrent(currentTime: Long): Int {
        return ((currentTime - startTimeFor0) / 86400000L).toInt()
    }

    private fun transformToCurrent(currentTime: Calendar): Int {
        return transformToCurrent(currentTime.time.time)
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12".
     */
    private fun fillTime(time: Int): String {
        return if (time < 10) "0$time" else time.toString() + ""
    }

    /**
     * True when the selected day is the start day, the start hour is not 23, and too little of
     * that hour is left to pick from: minute 28 or later in half-hour mode, 58 or later otherwise.
     * For example, a start of 14:40 in half-hour mode makes the hour wheel begin at 15. It reads
     * mCurrentDateWeek, so that field must be set first.
     */
    private fun startHourNeedIncrease(showHalfHour: Boolean): Boolean {
        return TimeUtil.isSameDay(startTime, mCurrentDateWeek) &&
                startHour != 23 &&
                if (showHalfHour)
                    startMinute >= 28
                else startMinute >= 58
    }

    /**
     * The date is startTime plus the day index in days. Hour and minute are the Int items of their
     * adapters, and 12 is added for PM. For example, day index 2, PM, hour item 3 and minute 30
     * give 15:30 on the third day.
     */
    override fun getTime(): String {
        val dateWeek = mWvDateWeek.currentItem * 86400000L + startTime
        val hour = mWvHour.adapter.getItem(mWvHour.currentItem) as Int
        val minute = mWvMinute.adapter.getItem(mWvMinute.currentItem) as Int
        return StringBuilder().append(TimeUtil.format(dateWeek, "yyyy-MM-dd")).append(" ").append(fillTime(if (!mCurrentIsAM) hour + 12 else hour)).append(":").append(fillTime(minute)).toString()
    }

    /**
     * Ignores the flag, because setSolar sets each wheel's cyclic state itself.
     */
    override fun setCyclic(cyclic: Boolean) {

    }

    /**
     * Reads the base bounds while building adapters, so they need values before this call. The
     * layout must contain the four wheel ids. Each call appends the wheels to mWvList again.
     */
    fun setSolar(
        view: View,
        initial: Calendar,
        is24Hour: Boolean,
        showHalfHour: Boolean
    ) {
        mIs24Hour = is24Hour
        mShowHalfHour = showHalfHour
        mAM = view.context.getString(R.string.a)
        mPM = view.context.getString(R.string.b)

        this.mWvDateWeek =
            view.findViewById<View>(R.id.c) as WheelView
        this.mWvAMPM =
            view.findViewById<View>(R.id.a) as WheelView
        this.mWvHour =
            view.findViewById<View>(R.id.f) as WheelView
        this.mWvMinute =
            view.findViewById<View>(R.id.g) as WheelView
        // Appended in day, AM/PM, hour, minute order.
        mWvList.add(mWvDateWeek)
        mWvList.add(mWvAMPM)
        mWvList.add(mWvHour)
        mWvList.add(mWvMinute)
        val time = initial.time.time
        val initialHour = initial.get(Calendar.HOUR_OF_DAY)
        val initialMinute = initial.get(Calendar.MINUTE)

        // Recomputes the selected day, then rebuilds the hour range from where that day falls in
        // the bounds. In most branches the hour wheel's current item is left as it was.
        mWvDateWeek.setOnItemSelectedListener { index ->
            mCurrentDateWeek = startTime + index * 86400000L
            // In 24-hour mode a single-day range uses startHour..endHour. The start day runs from
            // the possibly bumped start hour to 23, the end day from 0 to endHour, and any other
            // day from 0 to 23.
            if (is24Hour) {
                if (TimeUtil.isSameDay(startTime, endTime)) {//若开始日等于结束日
                    mWvHour.adapter = NumericWheelAdapter(startHour, endHour)
                } else if (TimeUtil.isSameDay(startTime, mCurrentDateWeek)) {//当前选中日是开始日
                    mWvHour.adapter = NumericWheelAdapter(
                        if (startHourNeedIncrease(showHalfHour))
                            startHour + 1 else startHour, 23
                    )
                } else if (TimeUtil.isSameDay(endTime, mCurrentDateWeek)) {//当前选中日是结束日
                    mWvHour.adapter = NumericWheelAdapter(0, endHour)
                } else {
                    mWvHour.adapter = NumericWheelAdapter(0, 23)
                }
            } else {
                // In 12-hour mode the hour wheel holds 0..11 and PM is added back through
                // mCurrentIsAM. The AM/PM wheel shrinks to one entry when the allowed hours fall
                // on one side of noon, for example only AM when the range ends at 10.
                if (TimeUtil.isSameDay(startTime, endTime)) {//若开始日等于结束日
                    if (endHour < 12) {
                        val ampmList = arrayListOf(mAM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(startHour, endHour)
                    } else if (startHour >= 12) {
                        val ampmList = arrayListOf(mPM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(startHour - 12, endHour - 12)
                    } else {
                        val ampmList = arrayListOf(mAM, mPM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        // Reads the AM/PM position after its adapter was replaced, to choose the
                        // morning or afternoon slice.
                        mWvHour.adapter = if (mWvAMPM.currentItem == 0)
                            NumericWheelAdapter(startHour, 11) else NumericWheelAdapter(0, endHour - 12)
                    }
                } else if (TimeUtil.isSameDay(mCurrentDateWeek, startTime)) {//若当前选中的日期是开始日
                    // Shadows the base startHour with the bumped value for this branch only.
                    val startHour = if (startHourNeedIncrease(showHalfHour))
                        startHour + 1 else startHour
                    if (startHour >= 12) {
                        val ampmList = arrayListOf(mPM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(startHour - 12, 11)
                    } else {
                        val ampmList = arrayListOf(mAM, mPM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        // The range follows the initial hour captured by setSolar, not the current
                        // AM/PM position.
                        if (initialHour >= 12) {
                            mWvHour.adapter = NumericWheelAdapter(0, 11)
                        } else {
                            mWvHour.adapter = NumericWheelAdapter(startHour, 11)
                            // Item offset from startHour: with startHour 9 and initial hour 10 it
                            // selects item 1. An initial hour at or before the start gives item 0.
                            mWvHour.setCurrentItem(if (initialHour > startHour) initialHour - startHour else 0)
                        }
                    }
                } else if (TimeUtil.isSameDay(mCurrentDateWeek, endTime)) {//若当前选中的日期是结束日
                    if (endHour < 12) {
                        val ampmList = arrayListOf(mAM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(0, endHour)
                    } else {
                        val ampmList = arrayListOf(mAM, mPM)
                        mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                        if (initialHour >= 12) {
                            mWvHour.adapter = NumericWheelAdapter(0, endHour - 12)
                        } else {
                            mWvHour.adapter = NumericWheelAdapter(0, 11)
                        }
                    }
                } else {
                    val ampmList = arrayListOf(mAM, mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvHour.adapter = NumericWheelAdapter(0, 11)
                }
                // Recomputed because the AM/PM adapter may now hold a single entry, whether AM or
                // PM.
                mCurrentIsAM = mWvAMPM.adapter.getItem(mWvAMPM.currentItem) == mAM
            }
            mSelectChangeCallback?.onTimeSelectChanged()
        }

        mWvAMPM.setOnItemSelectedListener { index ->
            mCurrentIsAM = mWvAMPM.adapter.getItem(index) == mAM
            // With a single-day range, switching AM/PM changes the hour wheel only when the range
            // spans noon.
            if (TimeUtil.isSameDay(startTime, endTime)) {
                if (startHour < 12 && endHour >= 12) {
                    mWvHour.adapter = if (index == 0)
                        NumericWheelAdapter(startHour, 11) else NumericWheelAdapter(0, endHour - 12)
                }
            } else {
                // On the start day, AM (index 0) begins at the possibly bumped start hour and PM
                // offers 0..11. When that hour is 12 or later, only PM exists, so its value is
                // shifted by 12.
                if (TimeUtil.isSameDay(mCurrentDateWeek, startTime)) {
                    val startHour = if (startHourNeedIncrease(showHalfHour))
                        startHour + 1 else startHour
                    if (startHour < 12) {
                        if (index == 0) {
                            mWvHour.adapter = NumericWheelAdapter(startHour, 11)
                        } else {
                            mWvHour.adapter = NumericWheelAdapter(0, 11)
                        }
                    } else {
                        mWvHour.adapter = NumericWheelAdapter(startHour - 12, 11)
                    }
                } else if (TimeUtil.isSameDay(mCurrentDateWeek, endTime)) {
                    if (endHour < 12) {
                        mWvHour.adapter = NumericWheelAdapter(0, endHour)
                    } else if (index == 0) {
                        mWvHour.adapter = NumericWheelAdapter(0, 11)
                    } else {
                        mWvHour.adapter = NumericWheelAdapter(0, endHour - 12)
                    }
                } else {
                    mWvHour.adapter = NumericWheelAdapter(0, 11)
                }
            }
            mSelectChangeCallback?.onTimeSelectChanged()
        }

        // index is the wheel position, not the clock hour. It equals the 12-hour value only when
        // the hour adapter starts at 0.
        mWvHour.setOnItemSelectedListener { index ->
            val hour = if (!is24Hour && !mCurrentIsAM) index + 12 else index
            if (showHalfHour) {
                // On the start day, when the start hour was not bumped, its first row keeps only
                // the later half hour. With the first minute 0 and a start of 14:10, 14:00 is
                // excluded, leaving 14:30.
                if (TimeUtil.isSameDay(startTime, mCurrentDateWeek) &&
                    !startHourNeedIncrease(true) && index == 0
                    ) {
                    val minuteList = arrayListOf(secondMinute)
                    mWvMinute.adapter = ArrayWheelAdapter(minuteList)
                } else {
                    val minuteList = arrayListOf(firstMinute, secondMinute)
                    mWvMinute.adapter = ArrayWheelAdapter(minuteList)
                }
                // Resets to the first entry because the list size may have changed.
                mWvMinute.setCurrentItem(0)
            } else if (TimeUtil.isSameDay(startTime, endTime)) {
                // Turns the position back into a clock hour. The single-day 24-hour adapter starts
                // at startHour, so index 2 with start 9 gives 11.
                val currentHour = hour + startHour
                if (startHour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, endMinute)
                } else if (currentHour == startHour) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, 59)
                } else if (currentHour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(0, endMinute)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                }
            } else if (TimeUtil.isSameDay(startTime, mCurrentDateWeek)) {
                // Row 0 is the start hour only when it was not bumped. Only that row is limited to
                // startMinute..59.
                if (index == 0 && !startHourNeedIncrease(false)) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, 59)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                }
            } else if (TimeUtil.isSameDay(endTime, mCurrentDateWeek)) {
                // The end-day hour adapter starts at 0, so index (plus 12 for PM) is the clock
                // hour compared with endHour.
                if (hour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(0, endMinute)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                }
            } else {
                mWvMinute.adapter = NumericWheelAdapter(0, 59)
            }
            mSelectChangeCallback?.onTimeSelectChanged()
        }

        mWvMinute.setOnItemSelectedListener { mSelectChangeCallback?.onTimeSelectChanged() }

        // Must be set before the startHourNeedIncrease calls below, which compare it with
        // startTime.
        mCurrentDateWeek = time
        mWvDateWeek.adapter = DayWeekAdapter(startTime, endTime)
        // The day index comes from whole days since startTimeFor0.
        mWvDateWeek.currentItem = transformToCurrent(initial)
        mWvDateWeek.setCyclic(false)

        mWvAMPM.visibility = if (is24Hour) View.GONE else View.VISIBLE
        mWvAMPM.setCyclic(false)
        if (is24Hour) {
            mCurrentIsAM = true
            if (TimeUtil.isSameDay(startTime, endTime)) {
                mWvHour.adapter = NumericWheelAdapter(startHour, endHour)
                // Position is the offset from the first hour: a start of 8 and an initial hour of
                // 13 give item 5.
                mWvHour.setCurrentItem(initialHour - startHour)
            } else if (TimeUtil.isSameDay(startTime, time)) {
                // Uses the bumped start as the base. A start of 8:59 without half hours begins at
                // 9, so initial hour 10 gives item 1.
                val startHour = if (startHourNeedIncrease(showHalfHour))
                    startHour + 1 else startHour
                mWvHour.adapter = NumericWheelAdapter(startHour, 23)
                mWvHour.setCurrentItem(initialHour - startHour)
            } else if (TimeUtil.isSameDay(endTime, time)) {
                mWvHour.adapter = NumericWheelAdapter(0, endHour)
                mWvHour.setCurrentItem(initialHour)
            } else {
                mWvHour.adapter = NumericWheelAdapter(0, 23)
                mWvHour.setCurrentItem(initialHour)
            }
        } else {
            // Hours before 12 count as AM here, while 12 and later are PM.
            mCurrentIsAM = initialHour < 12
            if (TimeUtil.isSameDay(startTime, endTime)) {
                if (endHour < 12) {
                    val ampmList = arrayListOf(mAM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvAMPM.setCurrentItem(0)
                    mWvHour.adapter = NumericWheelAdapter(startHour, endHour)
                } else if (startHour >= 12) {
                    val ampmList = arrayListOf(mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvAMPM.setCurrentItem(0)
                    mWvHour.adapter = NumericWheelAdapter(startHour - 12, endHour - 12)
                } else {
                    val ampmList = arrayListOf(mAM, mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    // Index 1 is PM in the two-entry list.
                    mWvAMPM.setCurrentItem(if (initialHour >= 12) 1 else 0)
                    mWvHour.adapter = if (initialHour >= 12)
                        NumericWheelAdapter(0, endHour - 12) else NumericWheelAdapter(startHour, 11)
                }
            } else if (TimeUtil.isSameDay(startTime, time)) {
                val startHour = if (startHourNeedIncrease(showHalfHour))
                    startHour + 1 else startHour
                if (startHour >= 12) {
                    val ampmList = arrayListOf(mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvHour.adapter = NumericWheelAdapter(startHour - 12, 11)
                    // The adapter starts at startHour - 12, and the 12s cancel: start 14 and
                    // initial hour 16 give item 2, shown as 4 PM.
                    mWvHour.setCurrentItem(initialHour - startHour)
                } else {
                    val ampmList = arrayListOf(mAM, mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)

                    if (initialHour >= 12) {
                        mWvAMPM.setCurrentItem(1)
                        mWvHour.adapter = NumericWheelAdapter(0, 11)
                        // PM rows start at 0, so 15 gives item 3.
                        mWvHour.setCurrentItem(initialHour - 12)
                    } else {
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(startHour, 11)
                        mWvHour.setCurrentItem(initialHour - startHour)
                    }
                }
            } else if (TimeUtil.isSameDay(endTime, time)) {
                if (endHour < 12) {
                    val ampmList = arrayListOf(mAM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvHour.adapter = NumericWheelAdapter(0, endHour)
                } else {
                    val ampmList = arrayListOf(mAM, mPM)
                    mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                    mWvAMPM.setCurrentItem(if (initialHour >= 12) 1 else 0)

                    if (initialHour >= 12) {
                        mWvAMPM.setCurrentItem(1)
                        mWvHour.adapter = NumericWheelAdapter(0, endHour - 12)
                    } else {
                        mWvAMPM.setCurrentItem(0)
                        mWvHour.adapter = NumericWheelAdapter(0, 11)
                    }
                }
                // Both end-day adapters start at 0, so the item is the 12-hour value.
                mWvHour.setCurrentItem(if (initialHour >= 12) initialHour - 12 else initialHour)
            } else {
                val ampmList = arrayListOf(mAM, mPM)
                mWvAMPM.adapter = ArrayWheelAdapter(ampmList)
                mWvAMPM.setCurrentItem(if (initialHour >= 12) 1 else 0)

                mWvHour.adapter = NumericWheelAdapter(0, 11)
                mWvHour.setCurrentItem(if (initialHour >= 12) initialHour - 12 else initialHour)
            }
        }

        // Half-hour mode compares the unbumped start hour and always selects the first minute
        // entry, so the initial minute is not restored. The wheel does not wrap.
        if (showHalfHour) {
            if (TimeUtil.isSameDay(startTime, time) && initialHour == startHour &&
                !startHourNeedIncrease(true)
                    ) {
                val minuteList = arrayListOf(secondMinute)
                mWvMinute.adapter = ArrayWheelAdapter(minuteList)
            } else {
                val minuteList = arrayListOf(firstMinute, secondMinute)
                mWvMinute.adapter = ArrayWheelAdapter(minuteList)
            }
            mWvMinute.setCurrentItem(0)
            mWvMinute.setCyclic(false)
        } else {
            // Full-minute mode lets the minute wheel wrap around.
            mWvMinute.setCyclic(true)
            if (TimeUtil.isSameDay(startTime, endTime)) {
                if (startHour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, endMinute)
                    // Offset from startMinute: a start of 10:15 and an initial time of 10:40 give
                    // item 25.
                    mWvMinute.setCurrentItem(initialMinute - startMinute)
                } else if (initialHour == startHour) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, 59)
                    mWvMinute.setCurrentItem(initialMinute - startMinute)
                } else if (initialHour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(0, endMinute)
                    mWvMinute.setCurrentItem(initialMinute)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                    mWvMinute.setCurrentItem(initialMinute)
                }
            } else if (TimeUtil.isSameDay(startTime, time)) {
                if (initialHour == startHour && !startHourNeedIncrease(false)) {
                    mWvMinute.adapter = NumericWheelAdapter(startMinute, 59)
                    mWvMinute.setCurrentItem(initialMinute - startMinute)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                    mWvMinute.setCurrentItem(initialMinute)
                }
            } else if (TimeUtil.isSameDay(endTime, time)) {
                if (initialHour == endHour) {
                    mWvMinute.adapter = NumericWheelAdapter(0, endMinute)
                } else {
                    mWvMinute.adapter = NumericWheelAdapter(0, 59)
                }
                // Both end-day adapters start at 0, so the minute is also the item index.
                mWvMinute.setCurrentItem(initialMinute)
            } else {
                mWvMinute.adapter = NumericWheelAdapter(0, 59)
                mWvMinute.setCurrentItem(initialMinute)
            }
        }
    }

}
