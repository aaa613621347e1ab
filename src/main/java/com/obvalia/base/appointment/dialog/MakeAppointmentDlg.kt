/*
 * Shows a confirm/cancel dialog from a layout resource by chaining view holders onto one anonymous
 * RendaVelDialog, which bind the message, an optional check box and two buttons. The check box is
 * saved in a local variable when its holder binds. Both button listeners read it later and pass
 * its state to the callback l, along with which button was pressed. Tapping the frame view only
 * dismisses the dialog and never calls l.
 */
package com.obvalia.base.appointment.dialog

import android.app.Activity
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.obvalia.base.appointment.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class MakeAppointmentDlg {
    companion object {
        @JvmOverloads
        fun showDlg(
            message: CharSequence,
            activity: Activity,
            confirmTipTextColor: Int = R.color.r,
            cancelTipTextColor: Int = R.color.v,
            confirmText: Int = R.string.E,
            cancelText: Int = R.string.z,
            checked: Boolean = false,
            clickable: Boolean = false,
            text: CharSequence = "",
            l: (confirm: Boolean, checked: Boolean) -> Unit
        ) {
            // This stays null until the check-box holder binds. The button listeners then fall
            // back to reporting false.
            var checkBox: CheckBox? = null
            object : RendaVelDialog(activity, R.layout.l) {}
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.t) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.text = message
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<CheckBox>(R.id.g) {
                    override fun onGetView(dialog: RendaVelDialog?, view: CheckBox) {
                        checkBox = view
                        view.visibility = View.GONE
                        // LinkMovementMethod makes any link spans in text respond to taps on the
                        // check box label.
                        checkBox?.movementMethod = LinkMovementMethod.getInstance()
                        // The box stays hidden unless text is non-empty. With the default empty
                        // text, checked is never applied and clickable has no effect.
                        if (!TextUtils.isEmpty(text)) {
                            checkBox?.isChecked = checked
                            // When clickable is false, every toggle is reverted to checked, so l
                            // always receives the initial value. For example, with checked = true
                            // a tap still leaves it true.
                            if (!clickable) {
                                // Keeps the box locked to its initial state
                                checkBox?.setOnCheckedChangeListener { _, _ ->
                                    checkBox?.isChecked = checked
                                }
                            }
                            checkBox?.text = text
                            checkBox?.visibility = View.VISIBLE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.b) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.text = activity.getString(confirmText)
                        view.setTextColor(
                            activity.resources.getColor(
                                confirmTipTextColor
                            )
                        )
                        // The dialog is dismissed before l runs. Confirm reports true together
                        // with the current check-box state.
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                            l(true, checkBox?.isChecked ?: false)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.a) {
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.text = activity.getString(cancelText)
                        view.setTextColor(
                            activity.resources.getColor(
                                cancelTipTextColor
                            )
                        )
                        // Same as confirm, except l receives false as its first argument.
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                            l(false, checkBox?.isChecked ?: false)
                        }
                    }
                })
                .addViewHolder(object :
                    RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.h) {
                    // This click closes the dialog without calling l, so the caller gets no
                    // callback for this path.
                    override fun onGetView(dialog: RendaVelDialog?, view: FrameLayout) {
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                        }
                    }
                })
                .setCancelableOutSide(true)
                .setCancelAble(true)
                .show()
        }
    }
}
