/*
 * Shows the seven weekdays as one row of cells in a RecyclerView with a 7-column grid. The week
 * data is built once in init and handed to a TimeTableAdapter. Setting onDaySelectedListener
 * passes it on to that adapter, which calls it with the tapped day's index.
 */
package cn.obvalia.junior.appointment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.databinding.ObservableArrayList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.obvalia.junior.appointment.R

class StudyPlanEditTimeTable @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    var onDaySelectedListener: ((index: Int) -> Unit)? = null
        set(value) {
            // Besides storing the value, the setter copies it into the adapter. The cast assumes
            // the adapter set in init is still attached.
            field = value
            (view.adapter as TimeTableAdapter).onDaySelectedListener = value
        }

    private val view by lazy { RecyclerView(context) }

    init {
        val adapter = TimeTableAdapter(context, buildTimeTableData(context))
        view.adapter = adapter
        // Seven columns hold all seven days in a single row.
        view.layoutManager = GridLayoutManager(context, 7)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun buildTimeTableData(context: Context): ObservableArrayList<TimeTable> {
        val result = ObservableArrayList<TimeTable>()
        result.add(TimeTable(1, "MON", context.getString(R.string.B0)))
        result.add(TimeTable(2, "TUE", context.getString(R.string.M1)))
        result.add(TimeTable(3, "WED", context.getString(R.string.S1)))
        result.add(TimeTable(4, "THU", context.getString(R.string.J1)))
        result.add(TimeTable(5, "FRI", context.getString(R.string.e0)))
        result.add(TimeTable(6, "SAT", context.getString(R.string.S0)))
        // Sunday sits in the last cell but carries index 0, so tapping position 6 reports 0, while
        // Monday to Saturday report 1 to 6.
        result.add(TimeTable(0, "SUN", context.getString(R.string.D1)))
        return result
    }
}
