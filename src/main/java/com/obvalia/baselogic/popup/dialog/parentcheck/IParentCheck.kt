/*
 * Contract for parent-check dialogs shown on an activity, reporting their outcome through the
 * given listener.
 */
package com.obvalia.baselogic.popup.dialog.parentcheck

import android.app.Activity
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg

interface IParentCheck {
    fun showDlg(activity: Activity?, showClose: Boolean, listener: ParentCheckDlg.OnParentCheckDialogDismiss?)
}
