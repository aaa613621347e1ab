/*
 * A FrameLayout that inflates a time layout into itself and configures a TimeWheelHelper from a
 * PickerOptions, in the same order as DatePickerView, but it passes the whole Calendar with the
 * is24Hour and showHalfHour flags to setSolar.
 */
package com.obvalia.picker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obvalia.picker.R
import com.obvalia.picker.configure.PickerOptions
import com.obvalia.picker.helper.TimeWheelHelper

class TimePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * root is this view itself, since inflate with a parent attaches the layout and returns the
     * parent.
     */
    private val root: View = LayoutInflater.from(context).inflate(R.layout.c, this)

    val dateWheelHelper: TimeWheelHelper = TimeWheelHelper()

    fun setPickerOptions(option: PickerOptions) {
        dateWheelHelper.setRangDate(option.startDate, option.endDate)
        dateWheelHelper.setSolar(
            root,
            option.date,
            option.is24Hour,
            option.showHalfHour
        )
        // Styling comes after setSolar; each setter reaches only wheels already in the helper's
        // list.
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
