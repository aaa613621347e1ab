package com.obvalia.baselogic.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * A notice line of [ImportantNoticeView]: a text view that always reports itself focused, so its
 * marquee runs although it never takes focus.
 */
class ScrollingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : TextView(context, attrs) {
    override fun isFocused(): Boolean = true
}
