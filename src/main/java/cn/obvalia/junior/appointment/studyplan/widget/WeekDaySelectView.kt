package cn.obvalia.junior.appointment.studyplan.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormatSymbols

/**
 * The week-day row of the study-plan edit page: one cell a day, Monday first; a tapped day is
 * selected and reported by its index, 0 for Sunday to 6 for Saturday. Monday starts selected.
 */
class WeekDaySelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var selectedDay = 1
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        // shortWeekdays runs from index 1 (Sunday) to 7 (Saturday).
        val names = DateFormatSymbols.getInstance().shortWeekdays
        for (day in intArrayOf(1, 2, 3, 4, 5, 6, 0)) {
            val cell = TextView(context)
            cell.text = names[day + 1]
            cell.gravity = Gravity.CENTER
            cell.tag = day
            cell.setOnClickListener { select(day) }
            addView(cell, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        showSelection()
    }

    fun setOnDaySelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    private fun select(day: Int) {
        selectedDay = day
        showSelection()
        listener?.invoke(day)
    }

    private fun showSelection() {
        for (i in 0 until childCount) {
            val cell = getChildAt(i) as TextView
            val selected = cell.tag == selectedDay
            cell.isSelected = selected
            cell.setBackgroundColor(if (selected) Color.parseColor("#FFFF5532") else Color.WHITE)
            cell.setTextColor(if (selected) Color.WHITE else Color.parseColor("#FF252525"))
        }
    }
}
