/*
 * Feeds a study-plan time list into a multi-type binding adapter, using layout n0 for ScheduleItem
 * entries and o0 for all other entries. For rows whose binding is the study-plan time binding, it
 * fills two text views from the item's stamp. Every row receives its item and the adapter's
 * presenter as binding variables.
 */
package cn.obvalia.junior.appointment.studyplan.adapter

import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ViewItemBindStudyPlanTimeBinding
import cn.obvalia.talk.module.studyplan.model.ScheduleItem

import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil

class BindStudyPlanTimeAdapter (context: Context, list: ObservableArrayList<Any>) :
    MultiTypeAdapter<Any>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.n0)
        addViewTypeToLayoutMap(1, R.layout.o0)
    }

    /**
     * Any item that is not a ScheduleItem maps to type 1 and layout o0.
     */
    override fun getViewType(item: Any) : Int {
        if (item is ScheduleItem) {
            return 0
        }
        return 1
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        // Casting list[position] to ScheduleItem relies on this binding type being used only for
        // ScheduleItem rows.
        if (holder.binding is ViewItemBindStudyPlanTimeBinding) {
            val binding = holder.binding as ViewItemBindStudyPlanTimeBinding
            // stamp is in seconds and is multiplied by 1000 before formatting, so 1700000000
            // becomes 1700000000000.
            binding.d.text = TimeUtil.format((list[position] as ScheduleItem).stamp * 1000,
                "每E HH:mm")
            binding.c.text = TimeUtil.format((list[position] as ScheduleItem).stamp * 1000,
                "（yyyy.MM.dd开始）")
        }

        return true
    }

    override fun setVariable(
        holder: BindingViewHolder<out ViewDataBinding>,
        item: Any?
    ) {
        // Variable c receives the row item and variable e receives the presenter for the layout's
        // bindings.
        holder.binding.setVariable(BR.c, item)
        holder.binding.setVariable(BR.e, getItemPresenter())
    }
}
