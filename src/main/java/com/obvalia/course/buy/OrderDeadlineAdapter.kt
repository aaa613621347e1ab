/*
 * Binds order deadline rows into one item layout through the shared multi-type adapter. The
 * constructor registers type 0 with that layout. Each bind call goes through onBindItem to
 * bindDeadlineItem, which reads the item at that position from the adapter's list. It then fills a
 * section line, a remaining-sections line and a status line from string resources.
 */
package com.obvalia.course.buy

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import com.obvalia.course.R
import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.course.databinding.ItemOrderDeadlineBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil

class OrderDeadlineAdapter : MultiTypeAdapter<OrderDealine> {

    constructor(context: Context, list: ObservableArrayList<OrderDealine>) : super(context, list) {
        // Only type 0 is registered, so every row uses item_order_deadline.
        addItemType(0, R.layout.item_order_deadline)
    }

    private fun bindDeadlineItem(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        val binding = holder.getBinding()
        // Bindings of any other generated class are left untouched, as are null items.
        if (binding is ItemOrderDeadlineBinding) {
            val item = getItems()[position]
            if (item != null) {
                // sectiontype 1 shows pt formatted as date and time, 2 shows a fixed text, and any
                // other value leaves tvSection as it was.
                when (item.sectiontype) {
                    1 -> {
                        // pt is multiplied by 1000 before formatting, so pt 1,700,000,000 is
                        // passed as 1,700,000,000,000; if getContext() is null the text becomes
                        // null.
                        binding.tvSection.text = getContext()?.getString(R.string.order_deadline_section_time, TimeUtil.formatTime(item.pt * 1000, "yyyy-MM-dd HH:mm"))
                    }
                    2 -> {
                        binding.tvSection.text = getContext()?.getString(R.string.order_deadline_section_no_time)
                    }
                }

                binding.tvLeftSections.text = getContext()?.getString(R.string.order_deadline_left_sections, item.leftsections)

                // status 0 shows a start–end period from starttime and endtime, each scaled by
                // 1000; 1 and 2 pick fixed texts; any other value sets nothing.
                when (item.status) {
                    0 -> {
                        binding.tvStatus.text = getContext()?.getString(R.string.order_deadline_status_period,
                                TimeUtil.formatTime(item.starttime * 1000, "yyyy.MM.dd"),
                                TimeUtil.formatTime(item.endtime * 1000, "yyyy.MM.dd"))
                    }
                    1 -> {
                        binding.tvStatus.text = getContext()?.getString(R.string.order_deadline_status_one)
                    }
                    2 -> {
                        binding.tvStatus.text = getContext()?.getString(R.string.order_deadline_status_two)
                    }
                }
            }
        }
    }

    /**
     * Always reports the row as bound, whatever itemType is.
     */
    override fun onBindItem(holder: BindingViewHolder<out ViewDataBinding>, position: Int, itemType: Int): Boolean {
        bindDeadlineItem(holder, position)
        return true
    }
}
