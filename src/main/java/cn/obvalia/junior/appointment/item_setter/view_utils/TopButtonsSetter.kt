/*
 * Adjusts the top area of an item for AI-classroom or review-class items by toggling the
 * visibility of the cancel button, the time area and the course label, and by moving the course
 * title down.
 */
package cn.obvalia.junior.appointment.item_setter.view_utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.jessyan.autosize.utils.AutoSizeUtils

object TopButtonsSetter {

    fun setButtons(
        context: Context,
        isAiClassroom: Boolean,
        isReviewClass: Boolean,
        cancelButton: View?,
        courseTitle: TextView?,
        timeContainer: View?,
        textCourseLabel: TextView?
    ) {
        cancelButton?.visibility = if (isAiClassroom) View.GONE else View.VISIBLE
        timeContainer?.visibility = if (isAiClassroom) View.GONE else View.VISIBLE
        // The label shows if either flag is true, so a review class that is not an AI classroom
        // shows it while keeping cancel and time visible.
        textCourseLabel?.visibility = if (isAiClassroom || isReviewClass) View.VISIBLE else View.GONE
        (courseTitle?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
            if (isAiClassroom) {
                // The margin changes only when the title has margin layout params. It is 20dp for
                // an AI classroom and 44dp otherwise, converted to pixels.
                AutoSizeUtils.dp2px(context, 20f)
            } else {
                AutoSizeUtils.dp2px(context, 44f)
            }
    }
}
