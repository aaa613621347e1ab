/*
 * Contract for a picker that forwards styling options to its wheels, takes an optional start and
 * end Calendar as its range, and reports its current selection as a nullable String through
 * getTime.
 */
package com.obvalia.picker.listener

import com.obvalia.picker.view.WheelView
import java.util.Calendar

interface IPicker {
    fun isCenterLabel(isCenterLabel: Boolean)
    fun setAlphaGradient(isAlphaGradient: Boolean)
    fun setContentTextSize(textSize: Float)
    fun setCyclic(cyclic: Boolean)
    fun setDividerColor(dividerColor: Int)
    fun setDividerType(dividerType: WheelView.DividerType?)
    fun setDividerWidth(width: Float)
    fun setGravity(gravity: Int)
    fun setItemsVisible(itemsVisibleCount: Int)
    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float)
    /**
     * 时间的合法性检查
     */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?)
    fun setTextColorCenter(textColorCenter: Int)
    fun setTextColorOut(textColorOut: Int)

    fun getTime(): String?
}
