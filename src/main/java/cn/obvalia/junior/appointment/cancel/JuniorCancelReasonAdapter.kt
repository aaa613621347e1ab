/*
 * Single-choice list adapter for cancel reasons. Each bound row shows a reason's text. Tapping a
 * row records its position, passes the reason to the optional callback and rebinds every row so
 * only the chosen one is marked selected. getSelectedReason turns the stored position into that
 * reason's type.
 */
package cn.obvalia.junior.appointment.cancel

import android.content.Context

import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ViewItemCancelReasonJuniorBinding
import cn.obvalia.junior.appointment.model.CancelReason

import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter

class JuniorCancelReasonAdapter(
    context: Context?,
    list: ObservableArrayList<CancelReason>,
    private val itemClick: ((CancelReason) -> (Unit))? = null
) : MultiTypeAdapter<CancelReason>(context, list) {

    /**
     * -1 means no reason has been chosen yet.
     */
    private var selectedPosition: Int = -1


    init {
        addViewTypeToLayoutMap(0, R.layout.p0)
    }

    private fun onBindItemViewHolder(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int
    ) {


        val binding = holder.binding

        if (binding is ViewItemCancelReasonJuniorBinding) {
            binding.b.text = list[position].reason
            binding.b.setOnClickListener {
                selectedPosition = position
                itemClick?.let {
                    it.invoke(list[position])
                }
                // The full rebind clears the selected mark on the row chosen before.
                notifyDataSetChanged()
            }
            binding.b.isSelected = selectedPosition == position
        }

    }

    fun getSelectedReason(): Int {
        // Returns -1 when nothing is selected or the stored position is past the end; for example,
        // position 3 after the list shrank to 3 items.
        return if (selectedPosition < 0 || selectedPosition >= list.size) -1
        else {
            list[selectedPosition].reasonType
        }
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        onBindItemViewHolder(holder, position)
        return true
    }

}
