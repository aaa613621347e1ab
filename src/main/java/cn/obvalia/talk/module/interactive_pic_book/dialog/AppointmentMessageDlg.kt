/*
 * Shows a message with a single confirm button as an overlay view added to the activity's decor
 * view. showDialog reuses an overlay found under R.id.view_appointment_message or inflates a new
 * one, then sets the message, the button text and the listener. Confirming reports true to the
 * listener and then removes the overlay, while a press outside alertDlgFrame removes it without
 * calling the listener.
 */
package cn.obvalia.talk.module.interactive_pic_book.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import com.obvalia.talk.baseui.dialog.BaseDialog

import talk.app.res.R

class AppointmentMessageDlg(context: Context, attrs: AttributeSet?) : BaseDialog(context, attrs) {

    private lateinit var alertDlgFrame: View
    private lateinit var textContent: TextView
    private lateinit var btnConfirm: Button

    private var listener: ConfirmListener? = null

    /**
     * Reads a lateinit field, so it throws if called before getViews has assigned the frame.
     */
    override fun getDialogContainer(): View? {
        return alertDlgFrame
    }

    override fun getViews() {
        alertDlgFrame = findViewById(R.id.alert_dialog_frame)
        textContent = findViewById(R.id.text_content)
        btnConfirm = findViewById(R.id.btn_confirm)

        btnConfirm.setOnClickListener(object : View.OnClickListener {
            @AutoClick
            override fun onClick(v: View?) {
                ClickTracker.trackClick(v)

                // The listener runs before removal, while the overlay is still attached.
                listener?.onConfirmed(true)
                removeSelf()
            }

        })
    }

    // A touch outside the dialog frame dismisses the dialog; all touches are consumed.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event returns true, so no touch reaches the activity underneath; only a press
        // outside the frame's global visible rect removes the overlay. Rect.contains excludes the
        // right and bottom edges, so for a rect spanning 100 to 300 a press at x 300 dismisses.
        if (event.action == MotionEvent.ACTION_DOWN) {
            val rect = Rect()

            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            alertDlgFrame.getGlobalVisibleRect(rect)
            if (!rect.contains(x, y)) {
                removeSelf()
            }
        }

        return true
    }

    private fun setContent(content: String) {
        textContent.text = content
    }

    private fun setConfirmText(confirmText: String) {
        btnConfirm.text = confirmText
    }

    private fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    fun removeSelf() {
        (parent as? ViewGroup)?.run {
            removeView(this@AppointmentMessageDlg)
        }
    }

    interface ConfirmListener {
        fun onConfirmed(confirmed: Boolean)
    }

    companion object {

        /**
         * Returns true only after removing an AppointmentMessageDlg found under the id; otherwise
         * nothing is removed.
         */
        private fun findDialog(activity: Activity): Boolean {
            (activity.window.decorView as FrameLayout).findViewById<View>(R.id.view_appointment_message)?.run {
                return if (this is AppointmentMessageDlg) {
                    this.removeSelf()
                    true
                } else {
                    false
                }
            }
            return false
        }

        fun dismissDialog(activity: Activity): Boolean {
            return findDialog(activity)
        }

        fun showDialog(
            activity: Activity,
            content: String,
            confirmText: String,
            confirmListener: ConfirmListener? = null
        ): AppointmentMessageDlg {
            val layoutInflater = LayoutInflater.from(activity)
            (activity.window.decorView as FrameLayout).run {
                var dlg = this.findViewById<View>(R.id.view_appointment_message) as? AppointmentMessageDlg
                if (dlg == null) {
                    dlg = layoutInflater.inflate(R.layout.dlg_appointment_message, this, false) as AppointmentMessageDlg
                    addView(dlg)
                }

                dlg.apply {
                    setContent(content)
                    setConfirmText(confirmText)
                    // A null listener, the default, clears any listener left by an earlier
                    // showDialog on a reused instance.
                    setListener(confirmListener)
                }
                return dlg
            }
        }
    }
}
