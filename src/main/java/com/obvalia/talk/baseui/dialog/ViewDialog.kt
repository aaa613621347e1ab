package com.obvalia.talk.baseui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.obvalia.utils.dialog.IDialog

/**
 * Shows a view that is already built (a BaseDialog) in a dialog window of its own, over the whole
 * screen; the view draws its own frame and dim.
 */
class ViewDialog private constructor(
    private val activity: Activity,
    private val view: View,
    private val onViewCreated: OnViewCreated?,
    private var cancelable: Boolean
) : IDialog {

    fun interface OnViewCreated {
        fun onViewCreated(view: View)
    }

    private var canceledOnTouchOutside = cancelable
    private var dialog: Dialog? = null
    private var onDismissListener: IDialog.OnDismissListener? = null

    fun setCancelable(cancelable: Boolean): ViewDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * Hears every close: dismiss(), the back key and a touch outside.
     */
    fun setOnDismissListener(listener: IDialog.OnDismissListener?): ViewDialog {
        onDismissListener = listener
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ViewDialog {
        canceledOnTouchOutside = cancel
        return this
    }

    /**
     * Shows the dialog; the returned handle closes it.
     */
    fun show(): IDialog {
        val window = Dialog(activity)
        window.requestWindowFeature(Window.FEATURE_NO_TITLE)
        (view.parent as? ViewGroup)?.removeView(view)
        window.setContentView(view)
        window.setCancelable(cancelable)
        window.setCanceledOnTouchOutside(canceledOnTouchOutside)
        window.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setOnDismissListener { onDismissListener?.onDismiss(this) }
        onViewCreated?.onViewCreated(view)
        dialog = window
        window.show()
        return this
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity, view: View, onViewCreated: OnViewCreated?, cancelable: Boolean): ViewDialog {
            return ViewDialog(activity, view, onViewCreated, cancelable)
        }
    }
}
