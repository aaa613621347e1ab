/*
 * Binds AutoAppointment items to rows of a MultiTypeAdapter that registers a single view type, 0,
 * with one layout. For each row it takes the item at that position as an AutoAppointment and, when
 * the row's binding is an AdapterAutoAppointmentBinding, fills in the scheduled time, a circular
 * avatar and the name. AutoMoreAppointmentDialog creates it over the list it receives.
 */
package com.rendavel.app.common.push.dialog

import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import com.rendavel.app.common.push.model.AutoAppointment
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baselogic.databinding.AdapterAutoAppointmentBinding
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil

class AutoAppointmentAdapter(context: Context, list: ObservableArrayList<AutoAppointment>) : MultiTypeAdapter<AutoAppointment>(context, list) {


    init {
        // Type 0 is the only registered view type, so every row inflates this one layout.
        addViewTypeToLayoutMap(0, R.layout.a)
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        type: Int
    ): Boolean {
        val binding = holder.binding
        val item = getItem(position)
        val appointment = item as AutoAppointment
        // Bindings of any other type are left unfilled, yet the method still returns true.
        when (binding) {
            is AdapterAutoAppointmentBinding -> {
                // firstschedule is multiplied by 1000 before formatting; the pattern is the same
                // one AutoAppointmentDialog uses, so both show the time alike.
                binding.c.text = TimeUtil.format(appointment.firstschedule * 1000, "MM-dd（E）HH:mm")
                ImageLoadUtil.getInstance().displayCircleImage(appointment.teaavatar, binding.b, R.mipmap.c)
                binding.d.text = appointment.teaname
            }
        }
        return true
    }
}
