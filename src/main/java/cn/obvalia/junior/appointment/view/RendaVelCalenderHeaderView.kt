/*
 * Calendar header with a month title and previous/next arrows. init looks up the three child views
 * and makes this view the arrows' click handler, and clicks are passed on to the base class's
 * listener. handlePrevNext hides an arrow when no month lies in that direction. updateTitle builds
 * the title from a per-month format string taken from a resource array.
 */
package cn.obvalia.junior.appointment.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import cn.obvalia.junior.appointment.R

import com.jalnerix.calendar.base.BaseHeaderView

import java.util.Locale

class RendaVelCalenderHeaderView(context: Context, attrs: AttributeSet?) :
    BaseHeaderView(context, attrs), View.OnClickListener {

    constructor(context: Context) : this(context, null)

    private lateinit var nextMonth: View
    private lateinit var prevMonth: View
    private lateinit var titleLabel: TextView
    /**
     * The array is read once, at construction. It must hold one format per month, each with a
     * placeholder for the year.
     */
    private val calendarHeaderFormat: Array<String> =
        context.resources.getStringArray(R.array.a)

    override val layoutId: Int
        get() = R.layout.s0

    override fun handlePrevNext(hasPrev: Boolean, hasNext: Boolean) {
        if (hasPrev) {
            prevMonth.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift when
            // an arrow hides.
            prevMonth.visibility = View.INVISIBLE
        }

        if (hasNext) {
            nextMonth.visibility = View.VISIBLE
        } else {
            nextMonth.visibility = View.INVISIBLE
        }
    }

    override fun init() {
        titleLabel = findViewById(R.id.V1)
        prevMonth = findViewById(R.id.f1)
        nextMonth = findViewById(R.id.e1)
        prevMonth.setOnClickListener(this)
        nextMonth.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id

        // A null view or an unknown id is ignored, and no listener call is made.
        if (id != null && id == R.id.f1) {
            listener?.prevMonth()
        } else if (id != null && id == R.id.e1) {
            listener?.nextMonth()
        }
    }

    override fun updateTitle(year: Int, month: Int) {
        // The month is 1-based: month 1 uses entry 0. A month outside 1 to the array size throws
        // an index error. Digits are formatted with the default locale.
        val currText =
            String.format(
                Locale.getDefault(),
                calendarHeaderFormat[month - 1], year
            )

        titleLabel.text = currText
    }
}
