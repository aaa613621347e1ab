package com.jalnerix.calendar.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.jalnerix.calendar.listener.OnHeaderClickListener

/**
 * The month title above a calendar. A subclass names its layout, finds its views in init(), shows
 * the title and the arrows it is told; the calendar it sits in listens to its arrows.
 */
abstract class BaseHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var listener: OnHeaderClickListener? = null

    abstract val layoutId: Int

    private var inflated = false

    /** Finds the layout's views; runs once the layout is in. */
    abstract fun init()

    /** Whether a month before / after the shown one can be reached. */
    abstract fun handlePrevNext(hasPrev: Boolean, hasNext: Boolean)

    /** The shown month; month is 1 to 12. */
    abstract fun updateTitle(year: Int, month: Int)

    /** Inflates the layout and runs init(), once; the calendar calls it before it first shows a month. */
    fun setup() {
        if (inflated) return
        inflated = true
        LayoutInflater.from(context).inflate(layoutId, this, true)
        init()
    }
}
