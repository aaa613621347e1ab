/*
 * Shows a dialog whose NumberCheckView decides the parent check. A successful result reports the
 * pass event, dismisses the dialog and calls onDismiss(0), while the close view dismisses with
 * onDismiss(1). Nothing is kept in fields, so each call builds an independent dialog.
 */
package com.obvalia.baselogic.popup.dialog.parentcheck

import android.app.Activity
import android.view.View
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.widgets.NumberCheckView
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class NumberCheck : IParentCheck {
    /**
     * Throws on a null activity through the non-null assertion below.
     */
    override fun showDlg(activity: Activity?,  showClose: Boolean, listener: ParentCheckDlg.OnParentCheckDialogDismiss?) {
        (object : RendaVelDialog(activity!!, R.layout.Y) {})
                .addViewHolder(object : ViewHolder<View>(R.id.l) {
                    override fun onGetView(dialog: RendaVelDialog?, root: View) {
                        // Unlike LongPressCheck, visibility is set both ways from showClose.
                        root.visibility = if (showClose) View.VISIBLE else View.GONE
                        root.setOnClickListener {
                            dialog?.dismiss(true)
                            listener?.onDismiss(1)
                        }
                    }
                })
                .addViewHolder(object : ViewHolder<NumberCheckView>(R.id.M0) {
                    override fun onGetView(dialog: RendaVelDialog?, root: NumberCheckView) {
                        root.callback = { success ->
                            if (success) {
                                UMAnalyticsHelper.reportEvent("Book_Mini_Class", "家长验证通过")
                                dialog?.dismiss(true)
                                listener?.onDismiss(0)
                            }
                        }
                    }
                })
                .show()
    }
}
