/*
 * Binds a list of time-slot items to cells of a single layout, since only view type 0 is
 * registered. For each position, MultiTypeAdapter calls onItemDecorator, which hands off to
 * bindTimeItem. That step formats the slot's start time and picks one of three looks: occupied,
 * selected or default. setVariable pushes the item and the adapter's presenter into the binding's
 * variables.
 */
package cn.obvalia.junior.appointment.studyplan.adapter

import android.content.Context
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentTeacherTimeItemBinding
import cn.obvalia.junior.appointment.studyplan.model.TeacherTimeItem
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import com.obvalia.utils.TimeUtil

class StudyTimeListAdapter(context: Context?, list: ObservableArrayList<Any>):
    MultiTypeAdapter<Any>(context, list) {

    init {
        addViewTypeToLayoutMap(0, R.layout.k0)
    }

    override fun onItemDecorator(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {
        bindTimeItem(holder, position)
        return true
    }

    /**
     * Any binding that is not ParentTeacherTimeItemBinding is left untouched. For one that is, the
     * item at that position must be a TeacherTimeItem or the cast throws.
     */
    private fun bindTimeItem(holder: BindingViewHolder<out ViewDataBinding>, position: Int) {
        val binding = holder.binding
        if (binding is ParentTeacherTimeItemBinding) {
            val item = getItem(position) as TeacherTimeItem
            // startstamp is in seconds, so it is scaled to milliseconds before formatting as hours
            // and minutes, e.g. 3600 becomes 3,600,000.
            binding.tvTime.text = TimeUtil.formatTime(item.startstamp * 1000, "HH:mm")
            //已被占用的时间：修改背景和文字颜色，显示标记
            if (item.peer > 0) {
                binding.timeContainer.background = ResourcesUtils.getDrawable(context, R.drawable.I)
                binding.tvTime.setTextColor(ResourcesUtils.getColor(context, R.color.n))
                binding.occupiedMark.visibility = View.VISIBLE
            } else {
                binding.occupiedMark.visibility = View.GONE
                // With peer at zero or below, the occupied mark is hidden and select alone chooses
                // between the selected and default styles.
                if (item.select) {
                    binding.timeContainer.background = ResourcesUtils.getDrawable(context, R.drawable.e0)
                    binding.tvTime.setTextColor(ResourcesUtils.getColor(context, R.color.x))
                    binding.timeContainer.setOnClickListener(null)
                } else {
                    binding.timeContainer.background = ResourcesUtils.getDrawable(context, R.drawable.d0)
                    binding.tvTime.setTextColor(ResourcesUtils.getColor(context, R.color.m))
                }
            }
        }
    }

    override fun setVariable(holder: BindingViewHolder<out ViewDataBinding>, item: Any?) {
        holder.binding.setVariable(BR.f, item)
        holder.binding.setVariable(BR.e, getItemPresenter())
    }
}
