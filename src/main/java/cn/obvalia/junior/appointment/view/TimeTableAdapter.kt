/*
 * Binds weekday cells and tracks which one is selected. A single layout is registered for view
 * type 0, and onItemDecorator sends every bind to onBindItemViewHolder. That method styles a cell
 * by comparing its position with selectedIndex. A tap stores the new position, reports the day's
 * index to onDaySelectedListener, then rebinds every cell so the old highlight clears.
 */
package cn.obvalia.junior.appointment.view

import android.annotation.SuppressLint
import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ItemStudyPlanEditTimeTableBinding

import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

internal class TimeTableAdapter(context: Context, list: ObservableArrayList<TimeTable>) :
    MultiTypeAdapter<TimeTable>(context, list) {
    var onDaySelectedListener: ((index: Int) -> Unit)? = null
    /**
     * This is an adapter position, not a day index. It starts at 0, so the first cell is
     * highlighted before any tap, without the listener being called.
     */
    private var selectedIndex = 0

    init {
        addViewTypeToLayoutMap(0, R.layout.K)
    }

    @SuppressLint("RecyclerView")
    private fun onBindItemViewHolder(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int
    ) {
        (holder.binding as? ItemStudyPlanEditTimeTableBinding)?.apply {
            // The selected cell gets the q0 background and colour M for both texts. Other cells
            // get p0, colour f for the English text and colour K for the other text.
            if (selectedIndex == position) {
                this.vBackground.background = ResourcesUtils
                    .getDrawable(
                        context,
                        R.drawable.q0
                    )
                ResourcesUtils.getColor(context, R.color.M)
                    .also { this.tvEn.setTextColor(it) }
                ResourcesUtils.getColor(context, R.color.M)
                    .also { this.tvZh.setTextColor(it) }
            } else {
                this.vBackground.background = ResourcesUtils
                    .getDrawable(
                        context,
                        R.drawable.p0
                    )
                ResourcesUtils.getColor(context, R.color.f)
                    .also { this.tvEn.setTextColor(it) }
                ResourcesUtils.getColor(context, R.color.K)
                    .also { this.tvZh.setTextColor(it) }
            }
            // The labels are set on every bind, whatever the selection state.
            this.tvEn.text = list[position].en
            this.tvZh.text = list[position].zh

            this.root.setOnClickListener {
                // The lambda uses the position captured at bind time. The listener gets that
                // item's day index, so tapping Sunday at position 6 reports 0.
                selectedIndex = position
                onDaySelectedListener?.invoke(list[selectedIndex].index)
                // A full refresh repaints the previously selected cell too, which clears its
                // highlight.
                notifyDataSetChanged()
            }
        }
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        // Every cell is styled here, whatever viewType the base class passes in.
        onBindItemViewHolder(holder, position)
        return true
    }
}
