package com.obvalia.talk.baseui.widgets

import android.app.Activity
import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obvalia.utils.AndroidPlatformUtil

/**
 * The title bar of the search screens: the back view, a search box in place of the title and an
 * image on the right (the search screens show a clear icon there while the box holds text). It
 * stands where the layout names the nav bar, so the activity finds it as its NavigationBar.
 */
class SearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationBar(context, attrs, defStyleAttr) {

    private val editText = EditText(context)
    private val rightImage = ImageView(context)

    init {
        val height = AndroidPlatformUtil.dpToPx(48f, context)
        editText.id = View.generateViewId()
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        editText.textSize = 15f
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER_VERTICAL).apply {
            marginStart = height
            marginEnd = height
        })
        rightImage.visibility = View.GONE
        rightImage.contentDescription = context.getString(com.obvalia.talk.baselogic.R.string.action_clear)
        addView(rightImage, LayoutParams(height, height, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setHint(hint: CharSequence?) {
        editText.hint = hint
    }

    fun getText(): String = editText.text.toString()

    fun setText(text: CharSequence?) {
        editText.setText(text)
        editText.setSelection(editText.text.length)
    }

    fun clearText() {
        editText.setText("")
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        editText.setOnEditorActionListener(listener)
    }

    /** 0 takes the image away. */
    fun setRightImageResource(resId: Int) {
        if (resId == 0) {
            rightImage.setImageDrawable(null)
            rightImage.visibility = View.GONE
        } else {
            rightImage.setImageResource(resId)
            rightImage.visibility = View.VISIBLE
        }
    }

    /** Out of edit mode the box takes no typing; edit mode also takes the focus. */
    fun setEditMode(edit: Boolean) {
        editText.isFocusable = edit
        editText.isFocusableInTouchMode = edit
        if (edit) {
            editText.requestFocus()
        }
    }

    fun setEditable(editable: Boolean) {
        setEditMode(editable)
    }

    /** The box takes typing or not, without taking the focus. */
    fun setSearchEnabled(enabled: Boolean) {
        editText.isFocusable = enabled
        editText.isFocusableInTouchMode = enabled
    }

    fun clearSearchText() {
        clearText()
    }

    fun focusSearchInput() {
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        imm?.showSoftInput(editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }

    fun setSearchMode(search: Boolean) {
        setEditMode(search)
    }

    /** The right image's click: it clears the box. */
    fun handleClick() {
        clearText()
    }

    /** Clicks on the right image. */
    override fun setOnClickListener(listener: OnClickListener?) {
        rightImage.setOnClickListener(listener)
    }

    /** The back view closes the activity, taking the soft keyboard away first. */
    fun bindActivity(activity: Activity) {
        backView.setOnClickListener {
            AndroidPlatformUtil.hideSoftInput(activity)
            activity.finish()
        }
    }
}
