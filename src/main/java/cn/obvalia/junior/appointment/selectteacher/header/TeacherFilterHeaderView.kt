/*
 * Builds the teacher-filter header. It inflates its layout, fills a date strip, derives half-hour
 * time slots for the selected date, and hosts the Compose content that reads and writes that
 * state. The four LiveData fields hold dates, selected date, slots and selected time, and are
 * shared with the Compose side. Changing the selected date rebuilds the slots and resets the
 * selected time to -1. A top-level helper scrolls a time grid to the first slot starting between
 * 18:00 and 20:30, or else to the first slot.
 */
package cn.obvalia.junior.appointment.selectteacher.header

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.AppointmentAppointmentHeaderTeacherFilterBinding
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import com.obvalia.compose.theme.GlobalTheme
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.TimeUtil
import java.util.Calendar
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes

/** 高峰时段 [18:00, 20:30]，对应半小时格子起点毫秒 */
private const val PEAK_SLOT_START_MS = 18 * 3_600_000L
/**
 * 20:30 is 73,800,000 ms after day start, and the bound is inclusive. A slot starting at 20:30
 * counts as peak; one at 21:00 does not.
 */
private const val PEAK_SLOT_END_MS_INCLUSIVE = (20 * 3_600_000L) + (30 * 60_000L)

/** 格子起点是否落在高峰时段内 */
private fun isPeakHalfHourSlotOffsetMs(offsetMs: Long): Boolean {
    return offsetMs in PEAK_SLOT_START_MS..PEAK_SLOT_END_MS_INCLUSIVE
}

/**
 * 时间网格「当前默认在最上面」时，应对齐到的格子起点偏移：
 * - 若列表任意位置含 [18:00, 20:30]（起点落在该区间内）的格子，则滚到第一个高峰格子；
 * - 否则滚到已有列表的第一个格子（即最早时间）；
 * - 列表为空不滚动。
 */
suspend fun scrollTimeGridToPeakOrSafeTop(
    gridState: LazyGridState,
    timeOffsets: List<Long>
) {
    if (timeOffsets.isEmpty()) return
    // Offsets are millis from day start. For example, today at 19:10 the list starts at 19:30,
    // which is peak, so index 0 is the target.
    val peakIdx = timeOffsets.indexOfFirst { isPeakHalfHourSlotOffsetMs(it) }
    val targetIndex = if (peakIdx >= 0) peakIdx else 0
    // Cancellation is rethrown so the caller's coroutine still stops. Any other scroll failure is
    // ignored.
    runCatching {
        gridState.scrollToItem(targetIndex)
    }.onFailure { e ->
        if (e is CancellationException) throw e
    }
}

@SuppressLint("ViewConstructor")
class TeacherFilterHeaderView constructor(
    context: Context,
    courseId: Long,
    viewModel: SelectTeacherViewModel,
) : FrameLayout(context) {
    /**
     * Starts empty and is filled by the postValue in init.
     */
    internal val dateList2 = MutableLiveData<ArrayList<DateStruct>>(arrayListOf())
    internal val selectedDate2 = MutableLiveData<DateStruct?>()
    internal val timeList2 = MutableLiveData<ArrayList<Long>>(arrayListOf())
    /**
     * -1 means no slot is chosen.
     */
    internal val selectedTime2 = MutableLiveData<Long?>(TIME_ITEM_DEFAULT)

    private var dataBindingHeaderView: AppointmentAppointmentHeaderTeacherFilterBinding? = null

    init {
        dataBindingHeaderView =
            DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(context), R.layout.g, this, true
            ) as AppointmentAppointmentHeaderTeacherFilterBinding
        val today = TimeUtil.getDayStart(System.currentTimeMillis())
        val weekDay = TimeUtil.getDayOfWeek(today)
        val dateList = arrayListOf<DateStruct>()
        // Selectable dates are today plus the next 13 days, each at day start.
        for (i in 0 until DAYS_AVAILABLE) {
            val date = DateStruct(
                today + 1.days.inWholeMilliseconds * i,
                selectAble = true
            )
            dateList.add(date)
        }
        // 在列表前补上之前的日期，不可选择
        if (weekDay > 1) {
            // Each earlier day is inserted at index 0, which keeps the order ascending. With
            // weekDay 3, today-1 goes in first and today-2 ends up ahead of it, giving weekDay - 1
            // disabled days.
            for (i in 1 until weekDay) {
                val date = DateStruct(
                    today - 1.days.inWholeMilliseconds * i,
                    selectAble = false
                )
                dateList.add(0, date)
            }
        }
        dateList2.postValue(dateList)
        // Registered before the default date is posted, so that post produces the initial slot
        // list.
        selectedDate2.observeForever {
            if (it != null) {
                val dateList2 = ArrayList<Long>()

                // 每半小时一个时间段，当天从下一个半小时开始
                val start = if (TimeUtil.isSameDay(System.currentTimeMillis(), it.dateMills)) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = System.currentTimeMillis()
                    // Index of the next half-hour after now. At 14:40 it is 28 + 1 + 1 = 30, i.e.
                    // 15:00; at 14:10 it is 29, i.e. 14:30. From 23:30 on it reaches 48 and the
                    // list is empty.
                    calendar[Calendar.HOUR_OF_DAY] * 2 + calendar[Calendar.MINUTE] / 30 + 1
                } else {
                    0
                }
                for (i in start until 24 * 2) {
                    // Each offset steps by 30 minutes from day start, up to 23:30.
                    dateList2.add(30.minutes.inWholeMilliseconds * i)
                }
                timeList2.postValue(dateList2)
                selectedTime2.postValue(TIME_ITEM_DEFAULT)
            }
        }
        val defaultItem = dateList.firstOrNull {
            it.selectAble
        }
        // Earlier days are prepended as unselectable, so the first selectable entry is today.
        selectedDate2.postValue(defaultItem)
        dataBindingHeaderView?.b?.apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                GlobalTheme {
                    TeacherFilterHeaderContent(this@TeacherFilterHeaderView, viewModel, context, courseId).Content()
                }
            }
        }
    }

    fun checkTimeAndType(time: Long, type: Int): Boolean {
        // Passes when time is negative or type is above 0. Otherwise a long toast is shown and
        // false is returned.
        val valid = time < 0 || type > FILTER_DEFAULT_VALUE
        if (!valid) {
            RendavelToastUtils.showLENGTH_LONG(context.getString(R.string.G1))
        }
        return valid
    }

    companion object {
        private const val TIME_ITEM_DEFAULT = -1L
        private const val FILTER_DEFAULT_VALUE = 0
        private const val DAYS_AVAILABLE = 14
    }
}
