/*
 * Binds the rows of a course type selection dialog. Each row gets a shadowed background, the
 * course title, a remaining-lessons line with the left count shown in a highlight color, and a
 * checkbox that mirrors the item's selected flag. Only view type 0 is registered, so every item
 * uses the one item layout. setItemVariables also hands the item and the adapter's listener to
 * that layout through data binding.
 */
package cn.obvalia.junior.appointment.dialog

import android.content.Context
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.appointment.BR
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentViewDialogSelectCourseTypeItemBinding
import cn.obvalia.junior.appointment.model.SelectCoureContent
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.databinding.BindingViewHolder
import com.obvalia.talk.baseui.databinding.MultiTypeAdapter
import java.util.Locale

private class SelectCoureTypeAdapter(context: Context, list: ObservableArrayList<SelectCoureContent>) :
    MultiTypeAdapter<SelectCoureContent>(context, list) {
    init {
        addViewType(
            0,
            R.layout.junior_appointment_view_dialog_select_course_type_item
        )
    }

    override fun onBindItem(
        holder: BindingViewHolder<out ViewDataBinding>,
        position: Int,
        viewType: Int
    ): Boolean {

        // The cast holds because the single registered layout produces this binding class.
        val binding = holder.binding as JuniorAppointmentViewDialogSelectCourseTypeItemBinding
        // The shadow is applied on every bind, so a recycled row view is styled the same as a new
        // one.
        ShadowDrawable.Builder(binding.root)
            .setColor(ResourcesUtils.getColor(context, R.color.select_course_item_background))
            .setOffsetX(ResourcesUtils.getDimension(context, R.dimen.select_course_shadow_offset).toInt())
            .setOffsetY(ResourcesUtils.getDimension(context, R.dimen.select_course_shadow_offset).toInt())
            .setShadowColor(ResourcesUtils.getColor(context, R.color.select_course_item_shadow))
            .setShadowRadius(ResourcesUtils.getDimension(context, R.dimen.select_course_shadow_radius).toInt())
            .setCornerRadius(ResourcesUtils.getDimension(context, R.dimen.select_course_corner_radius).toInt())
            .apply()

        binding.tvCourseTitle.text = items[position].curriculumtitle
        val leftStr = items[position].leftlessonnum.toString()
        // The format string receives the total lesson count first and the left count second, for
        // example 10 and 3.
        val content = String.format(
            Locale.getDefault(),
            context!!.resources.getString(R.string.course_remaining_format),
            items[position].totallessonnum,
            items[position].leftlessonnum
        )
        // The highlight starts at the first place the left count's digits appear in the formatted
        // text and spans as many characters as those digits, so a left count of 12 colors two
        // characters.
        binding.tvCourseRemaining.text = SpanUtils.getForegroundColorSpan(
            content.indexOf(leftStr),
            leftStr.length,
            content,
            ResourcesUtils.getColor(context, R.color.select_course_remaining_highlight)
        )
        binding.cbSelected.isChecked = items[position].selected
        return true
    }

    override fun setItemVariables(holder: BindingViewHolder<out ViewDataBinding>, content: SelectCoureContent?) {
        holder.binding.setVariable(BR.item, content)
        holder.binding.setVariable(BR.listener, listener)
    }

}
