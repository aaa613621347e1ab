/*
 * Appointment confirmation shown as an overlay view added to the activity's decor view rather than
 * as a Dialog. show() reuses an overlay already found by id or inflates a new one and adds it,
 * then sets the time text and the listener. The confirm button reports true to the listener and
 * then removes the overlay. A press outside the inner frame removes it too. Dismissal only
 * detaches the view from its parent, so nothing else needs releasing.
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
import base.common.time.Order
import base.talk.res.R

/**
 * 预约确认框
 */
class AppointmentConfirmDlg : FrameLayout {

    /**
     * May be null, in which case confirming only dismisses the overlay.
     */
    private var listener: ConfirmListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    private lateinit var alertDlgFrame: View
    private lateinit var textTime: TextView
    private lateinit var btnConfirm: Button

    override fun onFinishInflate() {
        super.onFinishInflate()

        alertDlgFrame = findViewById(R.id.alert_dialog_frame)
        textTime = findViewById<View>(R.id.text_time) as TextView
        btnConfirm = findViewById<View>(R.id.btn_confirm) as Button

        btnConfirm.setOnClickListener {
            listener?.onConfirm(true)
            dismiss()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked. Its raw coordinates are tested against the inner frame's
        // global visible rectangle, and a press outside that rectangle closes the overlay.
        event.let {
            if (MotionEvent.ACTION_DOWN == it.action) {
                val rect = Rect()
                val x = it.rawX.toInt()
                val y = it.rawY.toInt()
                alertDlgFrame.getGlobalVisibleRect(rect)
                if (!rect.contains(x, y)) {
                    dismiss()
                }
            }
        }
        // Every touch that reaches this view is consumed, so views under the overlay don't receive
        // it while it is attached.
        return true
    }

    interface ConfirmListener {
        fun onConfirm(confirm: Boolean)
    }

    fun dismiss() {
        (parent as? ViewGroup)?.run {
            removeView(this@AppointmentConfirmDlg)
        }
    }

    private fun setListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    private fun setStamp(stamp: Long) {
        // The stamp is in seconds and is scaled to milliseconds for formatting; for example, 90
        // becomes 90000.
        textTime.text = Order.simpleFormatPreciseSecond(context, stamp * 1000)
    }

    companion object AppointmentConfirmHelper {

        fun show(
            activity: Activity,
            stamp: Long,
            listener: ConfirmListener?
        ): AppointmentConfirmDlg {
            val inflater = LayoutInflater.from(activity)
            val content = activity.window.decorView as FrameLayout
            // Reuse works only if the inflated root carries the id view_appointment_confirm; in
            // that case a repeat call just updates the time and listener on the existing overlay.
            var dlg =
                content.findViewById<View>(R.id.view_appointment_confirm) as? AppointmentConfirmDlg
            if (dlg == null) {
                dlg = inflater.inflate(R.layout.dlg_appointment_confirm, content, false)
                        as AppointmentConfirmDlg
                content.addView(dlg)
            }
            // textTime is assigned in onFinishInflate, which runs during inflate, so setStamp is
            // safe to call here.
            dlg.setStamp(stamp)
            dlg.setListener(listener)
            return dlg
        }

        /**
         * Returns true only when an attached overlay was found and removed.
         */
        private fun dismissIfShown(activity: Activity): Boolean {
            val rootView = activity.window.decorView as FrameLayout
            (rootView.findViewById<View>(R.id.view_appointment_confirm)
                    as? AppointmentConfirmDlg)?.run {
                dismiss()
                return true
            }
            return false
        }

        fun dismiss(activity: Activity): Boolean {
            return dismissIfShown(activity)
        }
    }
}
