/*
 * Binds OpenTime slots into grid cells through data binding and restyles each cell from its
 * selected flag. setVariable hands the layout the slot as variable d and the item presenter as e,
 * so taps reach whatever presenter the owner set. onItemDecorator applies background, text colour
 * and formatTime to view b. Selection lives on the OpenTime objects, so a change shows only after
 * the owner flips the flag and rebinds.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import android.content.Context
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewItemItemSelectDateBinding
import cn.obvalia.junior.appointment.model.OpenTime
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import androidx.databinding.ObservableArrayList

class SelectTimeAdapter(context: Context?, list: ObservableArrayList<OpenTime>) :
    MultiTypeAdapter<OpenTime>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.W)
    }

    override fun setVariable(holder: BindingViewHolder<*>, item: OpenTime?) {
        holder.binding.setVariable(BR.d, item)
        holder.binding.setVariable(BR.e, getItemPresenter())
    }

    private fun onBindItemViewHolder(holder: BindingViewHolder<*>, position: Int) {
        // Without a context no drawable or colour can be resolved, so the cell keeps whatever
        // styling it had.
        if (context == null) return
        if (holder.binding is JuniorAppointmentViewItemItemSelectDateBinding) {
            val binding = holder.binding as JuniorAppointmentViewItemItemSelectDateBinding

            // A null item gets the unselected look and, below, null text.
            if (getItem(position) != null && getItem(position)!!.selected) {
                binding.b.background = ResourcesUtils.getDrawable(context, R.drawable.r)
                binding.b.setTextColor(ResourcesUtils.getColor(context, R.color.b0))
            } else {
                binding.b.background = ResourcesUtils.getDrawable(context, R.drawable.t)
                binding.b.setTextColor(ResourcesUtils.getColor(context, R.color.q))
            }
            binding.b.text = if (getItem(position) != null) getItem(position)!!.formatTime else null
        }
    }

    override fun onItemDecorator(holder: BindingViewHolder<*>, position: Int, viewType: Int): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }
}
