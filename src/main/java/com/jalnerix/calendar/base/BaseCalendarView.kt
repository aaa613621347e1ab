package com.jalnerix.calendar.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.jalnerix.calendar.bean.DateInfo
import com.jalnerix.calendar.bean.ViewAttrs
import com.jalnerix.calendar.listener.OnHeaderClickListener

import java.util.Calendar

/**
 * A calendar that shows one page of days at a time between a first and a last date, and reports
 * the day picked. A BaseHeaderView placed inside it in the layout shows the month and turns the
 * pages. Subclasses make the page (createMonthView).
 */
abstract class BaseCalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var startDate: Long = 0L
        private set
    var endDate: Long = 0L
        private set
    /** The picked day, in milliseconds at its start. */
    var selectedDate: Long = 0L
        private set

    protected val viewAttrs = ViewAttrs()
    private var headerView: BaseHeaderView? = null
    private val pageHolder = FrameLayout(context)
    private var shownMonth: Calendar = Calendar.getInstance()
    private var singleListener: ((view: BaseCalendarView, date: DateInfo) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        headerView = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is BaseHeaderView } as BaseHeaderView?
        headerView?.setup()
        headerView?.listener = object : OnHeaderClickListener {
            override fun prevMonth() = turn(-1)
            override fun nextMonth() = turn(1)
        }
        addView(pageHolder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    abstract fun createMonthView(position: Int, currentMonth: Calendar, viewAttrs: ViewAttrs): BaseMonthView

    /** The dates that can be picked and the one picked now; the page shows the picked day's month. */
    fun setDateRange(startDate: Long = this.startDate, endDate: Long = this.endDate, selectedDate: Long = this.selectedDate) {
        this.startDate = startDate
        this.endDate = endDate
        this.selectedDate = selectedDate
        shownMonth = monthOf(if (selectedDate > 0) selectedDate else startDate)
        showPage()
    }

    fun setOnSingleDateSelectedListener(listener: (view: BaseCalendarView, date: DateInfo) -> Unit) {
        singleListener = listener
    }

    /** A month page reports a picked day: it becomes the selection and the listener hears it. */
    protected fun updateDateSelected(dateInfo: DateInfo, changeMonth: Boolean, monthPosition: Int) {
        selectedDate = dateInfo.timeInMillis()
        singleListener?.invoke(this, dateInfo)
    }

    private fun turn(step: Int) {
        val next = shownMonth.clone() as Calendar
        next.add(Calendar.MONTH, step)
        if (next.timeInMillis > monthOf(endDate).timeInMillis || next.timeInMillis < monthOf(startDate).timeInMillis) return
        shownMonth = next
        showPage()
    }

    private fun showPage() {
        val page = createMonthView(0, shownMonth, viewAttrs)
        page.minDate = startDate
        page.maxDate = if (endDate > 0) endDate else Long.MAX_VALUE
        page.selectedDate = if (selectedDate > 0) DateInfo().toDate(selectedDate) else null
        pageHolder.removeAllViews()
        pageHolder.addView(page)
        if (pageHolder.parent == null) addView(pageHolder)
        headerView?.updateTitle(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH) + 1)
        headerView?.handlePrevNext(
            shownMonth.timeInMillis > monthOf(startDate).timeInMillis,
            endDate > 0 && shownMonth.timeInMillis < monthOf(endDate).timeInMillis
        )
    }

    private fun monthOf(millis: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }
}
