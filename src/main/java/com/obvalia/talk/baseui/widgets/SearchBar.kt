package com.obvalia.talk.baseui.widgets

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The title bar of the search pages: the title's place holds a search field, with an optional
 * image (clear, search) at its right end. While searching is off the field takes no input and a tap
 * anywhere on the bar goes to the bar's click listener.
 */
class SearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationBar(context, attrs, defStyleAttr) {

    private val searchInput = EditText(context)
    private val rightImage = ImageView(context)

    init {
        titleText.visibility = View.GONE
        val height = (48 * resources.displayMetrics.density + 0.5f).toInt()
        searchInput.setSingleLine()
        searchInput.gravity = Gravity.CENTER_VERTICAL
        addView(searchInput, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER_VERTICAL).apply {
            marginStart = height
            marginEnd = height * 2
        })
        rightImage.visibility = View.GONE
        addView(rightImage, FrameLayout.LayoutParams(height, height, Gravity.END or Gravity.CENTER_VERTICAL).apply {
            marginEnd = height
        })
        setSearchEnabled(false)
    }

    fun setHint(hint: CharSequence?) {
        searchInput.hint = hint
    }

    fun setSearchEnabled(enabled: Boolean) {
        searchInput.isFocusable = enabled
        searchInput.isFocusableInTouchMode = enabled
        searchInput.isClickable = enabled
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        searchInput.addTextChangedListener(watcher)
    }

    fun getText(): String = searchInput.text.toString()

    fun clearSearchText() {
        searchInput.setText("")
    }

    /** Shows the image at the field's right end; 0 hides it. */
    fun setRightImageResource(resId: Int) {
        if (resId == 0) {
            rightImage.visibility = View.GONE
        } else {
            rightImage.setImageResource(resId)
            rightImage.visibility = View.VISIBLE
        }
    }

    fun focusSearchInput() {
        searchInput.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun setOnRightViewClickListener(listener: OnClickListener?) {
        super.setOnRightViewClickListener(listener)
        rightImage.setOnClickListener(listener)
    }
}
