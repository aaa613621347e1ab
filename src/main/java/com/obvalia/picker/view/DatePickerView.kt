/*
 * A FrameLayout that inflates a date layout into itself and configures a DateWheelHelper from a
 * PickerOptions in one call. setPickerOptions first stores the range, then hands the root view and
 * the initial year, month and day to setSolar, and then applies styling and the change callback.
 */
package com.obvalia.picker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obvalia.picker.R
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.helper.DateWheelHelper
import java.util.Calendar

class DatePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * inflate with a parent attaches the layout to this view and returns the parent, so root is
     * this FrameLayout itself.
     */
    private val root: View = LayoutInflater.from(context).inflate(R.layout.b, this)

    val dateWheelHelper: DateWheelHelper = DateWheelHelper()

    fun setPickerOptions(option: PickerOptions) {
        val date: Calendar = option.date
        // The range is set before setSolar; a null start or end keeps that bound from the helper's
        // defaults or earlier calls.
        dateWheelHelper.setRangDate(option.startDate, option.endDate)
        // The month is passed as Calendar's 0-based value, not in the helper's 1-based form.
        dateWheelHelper.setSolar(
            root,
            date[Calendar.YEAR],
            date[Calendar.MONTH],
            date[Calendar.DAY_OF_MONTH],
            option.showDayWheel
        )
        dateWheelHelper.setAlphaGradient(option.isAlphaGradient)
        dateWheelHelper.setContentTextSize(option.textSizeContent)
        dateWheelHelper.setCyclic(option.cyclic)
        dateWheelHelper.setDividerColor(option.dividerColor)
        dateWheelHelper.setDividerType(option.dividerType)
        dateWheelHelper.setItemsVisible(option.itemsVisibleCount)
        dateWheelHelper.setLineSpacingMultiplier(option.lineSpacingMultiplier)
        dateWheelHelper.setTextColorCenter(option.textColorCenter)
        dateWheelHelper.setTextColorOut(option.textColorOut)
        dateWheelHelper.setSelectChangeCallback(option.listner)
        dateWheelHelper.setDividerWidth(option.dividerWidth)
    }
}
