/*
 * Shows a confirm-or-cancel dialog with a message, an optional checkbox and two buttons, then
 * reports the choice to the l lambda. showDlg builds a RendaVelDialog from a layout and registers
 * one view holder per child view, and each holder's onGetView fills in its view. The checkbox
 * holder saves its view in a local variable that both button handlers read later, so a press
 * reports the box's state at that moment.
 */
package com.obvalia.course.schedule

import android.app.Activity
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.obvalia.course.R
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class MakeAppointmentDlg {
    companion object {
        @JvmOverloads
        fun showDlg(
            message: CharSequence, activity: Activity,
            confirmTipTextColor: Int = R.color.i,
            cancelTipTextColor: Int = R.color.k,
            confirmText: Int = R.string.g0,
            cancelText: Int = R.string.H,
            checked: Boolean = false,
            clickable: Boolean = false,
            text: CharSequence = "",
            l: (confirm: Boolean, checked: Boolean) -> Unit
        ) {
            // Set when the checkbox holder runs; until then it is null, so a button press would
            // report the box as unchecked.
            var checkBox: CheckBox? = null
            val dialog = object : RendaVelDialog(activity, R.layout.y0) {}
            dialog.addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.V0) {
                    override fun onGetView(dialog: RendaVelDialog?, textMessage: TextView) {
                        textMessage.text = message
                    }
                }
            ).addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<CheckBox>(R.id.m) {
                    override fun onGetView(dialog: RendaVelDialog?, view: CheckBox) {
                        checkBox = view
                        // Hidden by default and shown only when text is non-empty, so with the
                        // default empty text the checkbox never appears.
                        view.visibility = View.GONE
                        checkBox?.movementMethod = LinkMovementMethod.getInstance()
                        if (!TextUtils.isEmpty(text)) {
                            checkBox?.isChecked = checked
                            if (!clickable) {
                                // When not clickable, every toggle is reverted to the initial
                                // checked value, so the box still reacts to taps but its state
                                // stays fixed.
                                checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                                    checkBox?.isChecked = checked
                                }
                            }
                            checkBox?.text = text
                            checkBox?.visibility = View.VISIBLE
                        }
                    }
                }
            ).addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.d) {
                    override fun onGetView(dialog: RendaVelDialog?, btnConfirm: TextView) {
                        btnConfirm.setText(activity.getString(confirmText))
                        btnConfirm.setTextColor(
                            activity.resources.getColor(
                                confirmTipTextColor
                            )
                        )
                        // Dismisses first, then reports a confirm together with the checkbox state
                        // read at click time.
                        btnConfirm.setOnClickListener { v ->
                            dialog?.dismiss(true)
                            l(true, checkBox?.isChecked == true)
                        }
                    }
                }
            ).addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.c) {
                    override fun onGetView(dialog: RendaVelDialog?, btnCancel: TextView) {
                        btnCancel.setText(activity.getString(cancelText))
                        btnCancel.setTextColor(
                            activity.resources.getColor(
                                cancelTipTextColor
                            )
                        )
                        btnCancel.setOnClickListener { v ->
                            dialog?.dismiss(true)
                            l(false, checkBox?.isChecked == true)
                        }
                    }
                }
            ).addViewHolder(
                object : RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.w) {
                    override fun onGetView(
                        dialog: RendaVelDialog?,
                        view: FrameLayout
                    ) {
                        // Tapping this frame only dismisses and never calls l; l is called only
                        // from the two button handlers, so outside-touch and back dismissal report
                        // nothing either.
                        view.setOnClickListener { dialog?.dismiss(true) }
                    }
                }
            )
                .setCancelableOutSide(true)
                .setCancelAble(true)
                .show()
        }
    }
}
