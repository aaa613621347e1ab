/*
 * Shows a confirmation dialog for account cancellation, binding each layout view through a view
 * holder set up from the pass and forceCancel flags given at construction. Closing by back press
 * or outside tap reports false through the dismiss listener. Button taps go through onDismiss,
 * which removes that listener before dismissing and then reports its own value. A true result
 * means the user chose to go ahead with the cancel.
 */
package com.obvalia.settings.account

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.obvalia.settings.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder

class CancelAccountCheckDlg(
    activity: Activity,
    pass: Boolean,
    forceCancel: Boolean,
    failMessage: String,
    tip: String,
    val result: ((logoff: Boolean) -> Unit)
): RendaVelDialog(
    activity, R.layout.g
) {

    init {
        setCancelAble(true)
        setCancelableOutSide(true)
        // Reports false for back press or outside tap. Button paths clear this listener so that it
        // does not fire as well.
        setOnByDialogDismissListener { result(false) }

        addViewHolder(object : ViewHolder<View>(R.id.Z0) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // The close view always reports false.
                    onDismiss(false)
                }
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.F) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                // consumes clicks on this view
                view.setOnClickListener { }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.T) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = tip
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.S) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                view.text = failMessage
                // The reasons text is shown only when the check failed.
                if (pass) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.Q) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Hidden when neither pass nor forceCancel holds. Otherwise it closes with false.
                if (!pass && !forceCancel) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.setOnClickListener { onDismiss(false) }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.R) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // On pass it confirms with true. On a failed check with forceCancel it is
                // relabelled and confirms with true. Otherwise it only closes with false.
                if (pass) {
                    view.setOnClickListener { onDismiss(true) }
                } else if (forceCancel) {
                    view.text = activity.getString(R.string.p)
                    view.setOnClickListener { onDismiss(true) }
                } else {
                    view.setOnClickListener { onDismiss(false) }
                }
            }
        })
    }

    private fun onDismiss(dismiss: Boolean) {
        // Cleared first so that dismiss(true) cannot fire the listener's result(false) ahead of
        // the real value.
        setOnByDialogDismissListener(null)
        dismiss(true)
        result(dismiss)
    }
}
