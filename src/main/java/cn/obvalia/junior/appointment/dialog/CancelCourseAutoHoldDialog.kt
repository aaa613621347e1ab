/*
 * Shows a dialog with an alert text and two buttons, and reports which button was pressed to an
 * optional SimpleAlert callback. The view holders are registered in init. Each one binds a view by
 * id when the base dialog hands it over. Both buttons first dismiss the dialog and then report
 * kCancel or kConfirm.
 */
package cn.obvalia.junior.appointment.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import cn.obvalia.junior.appointment.R

import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

/**
 * autoHoldAlert may be null, and the text view then shows no text. With no callback, either button
 * only closes the dialog.
 */
class CancelCourseAutoHoldDialog(
    activity: Activity,
    autoHoldAlert: String?,
    onSimpleAlert: SimpleAlert.OnSimpleAlert? = null
) : RendaVelDialog(activity, R.layout.s) {

    init {
        addViewHolder(object : ViewHolder<TextView>(R.id.k2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = autoHoldAlert
            }
        })
        addViewHolder(object : ViewHolder<View>(R.id.k) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // Dismissal comes before the callback, so the listener runs after the dialog
                    // has started closing.
                    dialog?.dismiss(true)
                    onSimpleAlert?.onAlert(SimpleAlert.SimpleAlertStatus.kCancel)
                }
            }
        })
        addViewHolder(object : ViewHolder<View>(R.id.l) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // Same order as the cancel button, but reports kConfirm.
                    dialog?.dismiss(true)
                    onSimpleAlert?.onAlert(SimpleAlert.SimpleAlertStatus.kConfirm)
                }
            }
        })
    }
}
