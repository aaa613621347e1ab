package com.obvalia.talk.baseui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A dialog drawn as a view: a layout whose root is the dialog class, shown by a dialog window or
 * laid over the activity's content. Its views are looked up in getViews once the layout has been
 * inflated.
 */
abstract class BaseDialog : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Finds the dialog's views; runs when the layout has been inflated.
     */
    protected abstract fun getViews()

    /**
     * The frame that holds the dialog's content, or null when the whole view is the dialog.
     */
    abstract fun getDialogContainer(): View?

    override fun onFinishInflate() {
        super.onFinishInflate()
        getViews()
    }
}
