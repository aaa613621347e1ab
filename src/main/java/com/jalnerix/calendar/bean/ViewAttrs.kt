package com.jalnerix.calendar.bean

/**
 * How the day cells look; the month views read it.
 */
class ViewAttrs {
    var textColor: Int = 0xFF333333.toInt()
    var disabledTextColor: Int = 0xFFCCCCCC.toInt()
    var selectedTextColor: Int = 0xFFFFFFFF.toInt()
    var selectedBackgroundColor: Int = 0xFF32D2FF.toInt()
    var cellHeightDp: Int = 40
}
