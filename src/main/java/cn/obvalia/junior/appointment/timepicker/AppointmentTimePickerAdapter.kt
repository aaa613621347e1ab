/*
 * Shows AppointmentDateTime slots as one view type and keeps a single highlighted slot. Each bind
 * paints a slot selected or not by comparing it with selectedItem using ==. A click moves
 * selectedItem, asks for both the old and new rows to be redrawn, and then passes the slot to the
 * item presenter. The fragment clears selectedItem whenever the day changes.
 */
package cn.obvalia.junior.appointment.timepicker

import android.annotation.SuppressLint
import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerSliceBinding
import cn.obvalia.junior.appointment.model.AppointmentDateTime

import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class AppointmentTimePickerAdapter(private val mContext: Context, private val lists: ObservableArrayList<AppointmentDateTime>)
    : MultiTypeAdapter<AppointmentDateTime>(mContext, lists) {

    /**
     * Null means nothing is selected. Slots are compared with ==, which uses the data's equals.
     */
    var selectedItem: AppointmentDateTime? = null

    init {
        addViewTypeToLayoutMap(0, R.layout.R)
    }

    @SuppressLint("SetTextI18n")
    override fun onItemDecorator(holder: BindingViewHolder<out ViewDataBinding>, position: Int, viewType: Int): Boolean {
        val binding = holder.binding
        val time = lists[position]
        if (binding is JuniorAppointmentTimePickerSliceBinding) {
            // Hour and minute are each zero-padded to two digits, so hour 9 and minute 5 show as
            // "09:05".
            binding.b.text = "${if (time.hour >= 10) "" else "0"}${time.hour}:${if (time.minute >= 10) "" else "0"}${time.minute}"
            if (selectedItem != null && selectedItem == time) {
                binding.b.setBackgroundResource(R.drawable.v)
                binding.b.setTextColor(ResourcesUtils.getColor(mContext, R.color.h))
            } else {
                binding.b.setBackgroundResource(R.drawable.x)
                binding.b.setTextColor(ResourcesUtils.getColor(mContext, R.color.p))
            }
            binding.b.setOnClickListener {
                // The old index has to be looked up before selectedItem is reassigned; afterwards
                // the lookup would find the new slot. indexOf gives -1 if the old slot is no
                // longer in the list.
                val oldSelectedIndex =
                        if (selectedItem != null) {
                            lists.indexOf(selectedItem!!)
                        } else {
                            -1
                        }
                selectedItem = time
                if (oldSelectedIndex >= 0) {
                    notifyItemChanged(oldSelectedIndex)
                }
                notifyItemChanged(position)

                // The presenter runs after the redraws are queued; the fragment uses it to record
                // selectedTime.
                getItemPresenter()?.onItemClick(it, time)
            }
        }
        return true
    }
}
