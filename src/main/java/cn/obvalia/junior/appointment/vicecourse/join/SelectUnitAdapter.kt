/*
 * Binds ViceCourseUnit rows through data binding: setVariable hands the layout the unit as
 * variable c and the item presenter as e, while onItemDecorator colours view b by the unit's
 * selected flag and shows view c on every row except the last. Selection sits on the model
 * objects, so the owner must update flags and rebind to change the colours.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import android.content.Context
import android.view.View
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemSelectUnitBinding
import cn.obvalia.junior.appointment.model.ViceCourseUnit
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import androidx.databinding.ObservableArrayList

class SelectUnitAdapter(context: Context?, list: ObservableArrayList<ViceCourseUnit>) :
    MultiTypeAdapter<ViceCourseUnit>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.Y)
    }

    override fun setVariable(holder: BindingViewHolder<*>, item: ViceCourseUnit?) {
        holder.binding.setVariable(BR.c, item)
        holder.binding.setVariable(BR.e, getItemPresenter())
    }

    private fun onBindItemViewHolder(holder: BindingViewHolder<*>, position: Int) {
        if (context == null) return
        if (holder.binding is JuniorAppointmentViewItemSelectUnitBinding) {
            val binding = holder.binding as JuniorAppointmentViewItemSelectUnitBinding

            // Only the text colour follows selection here; no background is set.
            if (getItem(position) != null && getItem(position)?.selected == true) {

                binding.b.setTextColor(ResourcesUtils.getColor(context, R.color.q))
            } else {
                binding.b.setTextColor(ResourcesUtils.getColor(context, R.color.l))
            }
            // Decided at bind time from list.size: with five units, position 4 hides c and
            // positions 0 to 3 show it.
            if (position == list.size - 1) {
                binding.c.visibility = View.GONE
            } else {
                binding.c.visibility = View.VISIBLE
            }
        }
    }

    override fun onItemDecorator(holder: BindingViewHolder<*>, position: Int, viewType: Int): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }
}
