/*
 * Builds a 48 dp high bar in code inside a FrameLayout: a start-side group of the back view and
 * left text, a title centred over the whole width, a right text at the end, and an 8 dp red badge
 * near the top-end corner. Texts come from the setters or, when a layout passes attributes, from
 * its styled attributes at construction. backEnabled only records the last setBackViewVisible
 * call, and isBackEnabled reads it back.
 */
package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalia.talk.baselogic.R

/**
 * The older title bar, built in code: a back view with an optional text beside it on the left, a
 * title in the middle, and a right text with a badge dot. The back view is on unless turned off.
 */
open class NavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Public so a subclass or caller can set its click, as SearchBar does to close the activity.
     */
    val backView: ImageView = ImageView(context)
    private val leftText = TextView(context)
    protected val titleText = TextView(context)
    private val rightText = TextView(context)
    private val rightBadge = View(context)
    private var backEnabled = true

    init {
        // One height shared by the back view, the texts and the bar's children, so all of them
        // line up vertically.
        val height = dp(48)
        val left = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // The back view is a square as tall as the bar.
            addView(backView, LinearLayout.LayoutParams(height, height))
            addView(leftText, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height))
        }
        // 12 dp on each side leaves 24 dp of the 48 dp square for the icon.
        backView.setPadding(dp(12), dp(12), dp(12), dp(12))
        backView.setImageResource(R.drawable.baselogic_back)
        backView.contentDescription = context.getString(R.string.baselogic_back)
        leftText.gravity = Gravity.CENTER_VERTICAL
        titleText.gravity = Gravity.CENTER
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setPadding(dp(16), 0, dp(16), 0)
        rightBadge.setBackgroundColor(Color.RED)
        rightBadge.visibility = View.GONE
        addView(left, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START or Gravity.CENTER_VERTICAL))
        // Centred in the FrameLayout rather than between the side views, the title stays in the
        // middle whatever the widths of the left group and the right text.
        addView(titleText, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER))
        addView(rightText, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END or Gravity.CENTER_VERTICAL))
        // The badge sits over the right text's top-end corner, 10 dp in from the top and the end,
        // and stays hidden until setRightBadgeVisible(true).
        addView(rightBadge, LayoutParams(dp(8), dp(8), Gravity.END or Gravity.TOP).apply {
            topMargin = dp(10)
            marginEnd = dp(10)
        })
        // A layout may give the title and the right text as NavigationBarNew's attributes.
        if (attrs != null) {
            // An attribute the layout leaves out makes getString return null, which shows as an
            // empty text; the array is recycled right after reading.
            val array = context.obtainStyledAttributes(attrs, R.styleable.l3, 0, 0)
            titleText.text = array.getString(R.styleable.w3)
            rightText.text = array.getString(R.styleable.u3)
            array.recycle()
        }
    }

    /**
     * Rounds to the nearest pixel instead of truncating, e.g. 10 dp at density 2.75 is 27.5 + 0.5
     * = 28 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    fun isBackEnabled(): Boolean = backEnabled

    fun setBackViewVisible(visible: Boolean) {
        backEnabled = visible
        backView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(title: CharSequence?) {
        titleText.text = title
    }

    fun setLeftText(text: CharSequence?) {
        leftText.text = text
    }

    fun setRightText(text: CharSequence?) {
        rightText.text = text
    }

    fun setRightTextColor(color: Int) {
        rightText.setTextColor(color)
    }

    fun setRightBadgeVisible(visible: Boolean) {
        rightBadge.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only the right text takes this click, not the badge; open so a subclass can send it
     * elsewhere.
     */
    open fun setOnRightViewClickListener(listener: OnClickListener?) {
        rightText.setOnClickListener(listener)
    }
}
