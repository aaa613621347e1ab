/*
 * Holds the settings for a date-time wheel picker: the selected date, optional minimum and maximum
 * bounds, and the look of the wheels such as colors, divider, font, spacing, text size and visible
 * item count. Instances come only from the nested Builder, whose setters return the builder for
 * chaining and whose build copies each value onto a new object. The properties have private
 * setters, so options cannot be changed from outside once built.
 */
package com.obvalia.picker.configure

import android.graphics.Color
import android.graphics.Typeface

import com.obvalia.picker.listener.ISelectTimeCallback
import com.obvalia.picker.view.WheelView.DividerType
import com.obvalia.utils.LogEx

import java.util.Calendar
import java.util.Date

/**
 * Description   :选择时间的选项配置
 *
 */
class PickerOptions private constructor(){
    /**
     * These defaults equal the Builder defaults, so the object returned by the rejected-range path
     * in build behaves as if no setter had been called.
     */
    var date: Calendar = Calendar.getInstance()
        private set
    var cyclic = true
        private set

    var is24Hour = true
        private set

    var isAlphaGradient = false
        private set
    var textColorOut = Color.LTGRAY
        private set
    var textColorCenter: Int = -0xaaaaab
        private set
    var dividerWidth = 0.5f
        private set
    var dividerColor = -0xf0f10
        private set
    var showHalfHour = false
        private set

    var lineSpacingMultiplier = 3.5f
        private set
    var font: Typeface = Typeface.MONOSPACE
        private set

    var dividerType = DividerType.FILL
        private set
    var itemsVisibleCount = 3
        private set
    var textSizeContent = 16f
        private set
    var listner: ISelectTimeCallback? = null
        private set
    /**
     * Null means no minimum was set; the same holds for endDate and the maximum.
     */
    var startDate: Calendar? = null
        private set
    var endDate: Calendar? = null
        private set
    var showDayWheel = true
        private set

    /**
     * Collects settings with the same defaults as PickerOptions. Nothing is checked until build,
     * apart from the year clamping in the bound setters.
     */
    class Builder {
        /**
         * The default selected time is taken when the Builder is created, not when build runs.
         */
        private var date: Calendar = Calendar.getInstance()//选中时间
        private var startDate: Calendar? = null
        private var endDate: Calendar? = null
        private var isAlphaGradient = false
        private var cyclic = true
        private var is24Hour = true
        private var textColorOut = Color.LTGRAY
        private var textColorCenter: Int = -0xaaaaab
        private var dividerColor = -0xf0f10
        private var font: Typeface = Typeface.MONOSPACE
        private var lineSpacingMultiplier = 3.5f
        private var textSizeContent = 16f
        private var dividerWidth = 0.5f
        private var showDayWheel = true

        private var showHalfHour = false
        private var dividerType = DividerType.FILL
        private var itemsVisibleCount = 3
        private var listner: ISelectTimeCallback? = null

        fun setInitial(initila: Calendar): Builder {
            date = initila
            return this
        }

        /**
         * Wraps the Date in a Calendar in the default time zone and locale, then passes it to the
         * Calendar overload.
         */
        fun setInitial(initila: Date): Builder {
            val cal = Calendar.getInstance()
            cal.time = initila
            setInitial(cal)
            return this
        }

        /**
         * endDate is assigned here and again by the Calendar overload; both refer to the same
         * object, which that overload may clamp in place.
         */
        fun setMaxDate(maxDate: Date): Builder {
            val cal = Calendar.getInstance()
            cal.time = maxDate
            this.endDate = cal
            setMaxDate(cal)
            return this
        }

        fun setMinDate(minDate: Date): Builder {
            val cal = Calendar.getInstance()
            cal.time = minDate
            setMinDate(cal)
            return this
        }

        /**
         * 设置最小日期
         *
         * @param minCal 最小日期
         */
        fun setMinDate(minCal: Calendar): Builder {
            // Only the year is checked, and the caller's Calendar is changed in place: a year of
            // 1850 becomes January 1, 1900 at 01:01 (month is zero-based), with seconds and
            // milliseconds left as they were.
            if (minCal.get(Calendar.YEAR) < 1900) {
                minCal.set(1900, 0, 1, 1, 1)
            }
            this.startDate = minCal
            return this
        }

        /**
         * 设置最大日期
         *
         * @param maxCal 最大日期
         */
        fun setMaxDate(maxCal: Calendar): Builder {
            // A year of 2150 becomes December 30, 2100 at 11:59 on the caller's own Calendar; a
            // later time within 2100 itself is kept because only the year is compared.
            if (maxCal.get(Calendar.YEAR) > 2100) {
                maxCal.set(2100, 11, 30, 11, 59)
            }

            this.endDate = maxCal
            return this
        }

        fun build(): PickerOptions {
            //startDate不能比endDate在时间上还晚

            if (startDate != null && endDate != null) {
                // Checked only when both bounds are set. With a minimum of May 10 and a maximum of
                // May 1, a message is logged and a PickerOptions with all defaults is returned,
                // dropping every other setting including the selected date and callback.
                if (startDate!!.timeInMillis > endDate!!.timeInMillis) {
                    LogEx.info("startDate can't be later than endDate")
                    return PickerOptions()
                }
            }

            val options = PickerOptions()

            // The Calendars are stored by reference, so later changes to them by the caller show
            // up in these options.
            options.date = this.date
            options.cyclic = this.cyclic
            options.dividerColor = this.dividerColor
            options.dividerType = this.dividerType
            options.startDate = this.startDate
            options.endDate = this.endDate
            options.font = this.font

            options.is24Hour = this.is24Hour
            options.isAlphaGradient = this.isAlphaGradient
            options.itemsVisibleCount = this.itemsVisibleCount
            options.lineSpacingMultiplier = this.lineSpacingMultiplier
            options.textColorCenter = this.textColorCenter
            options.textColorOut = this.textColorOut
            options.showHalfHour = this.showHalfHour

            options.textSizeContent = this.textSizeContent
            options.listner = this.listner
            options.dividerWidth = this.dividerWidth
            options.showDayWheel = this.showDayWheel

            return options
        }

        fun is24Hour(is24Hour: Boolean): Builder {
            this.is24Hour = is24Hour
            return this
        }

        fun setAlphaGradient(isAlphaGradient: Boolean): Builder {
            this.isAlphaGradient = isAlphaGradient
            return this
        }

        fun setContentTextSize(textSize: Float): Builder {
            this.textSizeContent = textSize
            return this
        }

        fun setCyclic(cyclic: Boolean): Builder {
            this.cyclic = cyclic
            return this
        }

        fun setDividerColor(dividerColor: Int): Builder {
            this.dividerColor = dividerColor
            return this
        }

        fun setDividerType(dividerType: DividerType): Builder {
            this.dividerType = dividerType
            return this
        }

        /**
         * 设置分割线的宽度
         * @param width 分割线的宽度
         */
        fun setDividerWidth(width: Float): Builder {
            this.dividerWidth = width
            return this
        }

        fun setItemsVisible(itemsVisibleCount: Int): Builder {
            this.itemsVisibleCount = itemsVisibleCount
            return this
        }

        fun setLineSpacingMultiplier(lineSpacingMultiplier: Float): Builder {
            this.lineSpacingMultiplier = lineSpacingMultiplier
            return this
        }


        fun setSelectChangeCallback(listner: ISelectTimeCallback): Builder {
            this.listner = listner
            return this
        }

        fun setTextColorCenter(textColorCenter: Int): Builder {
            this.textColorCenter = textColorCenter
            return this
        }

        fun setTextColorOut(textColorOut: Int): Builder {
            this.textColorOut = textColorOut
            return this
        }


        fun showDayWheel(showDayWheel: Boolean): Builder {
            this.showDayWheel = showDayWheel
            return this
        }


        fun showHalfHour(showHalfHour: Boolean): Builder {
            this.showHalfHour = showHalfHour
            return this
        }

    }
}
