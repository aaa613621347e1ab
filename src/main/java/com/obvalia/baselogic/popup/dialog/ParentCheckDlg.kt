package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import com.obvalia.baselogic.popup.dialog.parentcheck.IParentCheck
import com.obvalia.baselogic.popup.dialog.parentcheck.NumberCheck

/**
 * The parent gate shown before a child can book, cancel or leave the app's safe area. The check
 * itself is one of the IParentCheck dialogs (by default the number check: pick the digits written
 * as Chinese numerals). The listener hears 0 when the check passed and 1 when it was closed.
 */
class ParentCheckDlg @JvmOverloads constructor(private val check: IParentCheck = NumberCheck()) {

    fun interface OnParentCheckDialogDismiss {
        fun onDismiss(result: Int)
    }

    fun show(activity: Activity?, showClose: Boolean, listener: OnParentCheckDialogDismiss?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        check.showDlg(activity, showClose, listener)
    }
}
