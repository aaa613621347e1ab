package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.obvalia.talk.baselogic.R

/**
 * A title, a message and one or two buttons. The confirm button always shows; the cancel button
 * shows only when a cancel text was set. The listener hears kConfirm or kCancel; closing the dialog
 * any other way (back, outside touch) counts as kCancel. The listener hears each dialog once.
 */
class SimpleAlert private constructor(activity: Activity, private val builder: Builder) : Dialog(activity) {

    enum class SimpleAlertStatus {
        kConfirm,
        kCancel
    }

    fun interface OnSimpleAlert {
        fun onAlert(status: SimpleAlertStatus)
    }

    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.baselogic_simple_alert)
        val title = requireViewById<TextView>(R.id.simple_alert_title)
        title.text = builder.title
        title.visibility = if (TextUtils.isEmpty(builder.title)) View.GONE else View.VISIBLE
        val message = requireViewById<TextView>(R.id.simple_alert_message)
        message.text = builder.message
        message.visibility = if (TextUtils.isEmpty(builder.message)) View.GONE else View.VISIBLE

        val confirm = requireViewById<Button>(R.id.simple_alert_confirm)
        confirm.text = builder.confirmText ?: context.getString(android.R.string.ok)
        if (builder.confirmColor != 0) {
            confirm.setTextColor(ContextCompat.getColor(context, builder.confirmColor))
        }
        confirm.setOnClickListener { answer(SimpleAlertStatus.kConfirm) }

        val cancel = requireViewById<Button>(R.id.simple_alert_cancel)
        cancel.visibility = if (builder.cancelText == null) View.GONE else View.VISIBLE
        cancel.text = builder.cancelText
        cancel.setOnClickListener { answer(SimpleAlertStatus.kCancel) }

        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
        setOnCancelListener { answer(SimpleAlertStatus.kCancel) }
    }

    private fun answer(status: SimpleAlertStatus) {
        if (answered) {
            return
        }
        answered = true
        if (builder.hideEvent) {
            dismiss()
        }
        builder.listener?.onAlert(status)
    }

    class Builder(private val activity: Activity) {
        internal var title: CharSequence? = null
        internal var message: CharSequence? = null
        internal var confirmText: CharSequence? = null
        internal var cancelText: CharSequence? = null
        internal var cancelable = true
        internal var canceledOnTouchOutside = false
        internal var listener: OnSimpleAlert? = null
        internal var confirmColor = 0
        internal var hideEvent = true

        fun setTitle(title: CharSequence?) = apply { this.title = title }
        fun setMessage(message: CharSequence?) = apply { this.message = message }
        fun setConfirmText(text: CharSequence?) = apply { confirmText = text }
        fun setCancelText(text: CharSequence?) = apply { cancelText = text }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCanceledOnTouchOutside(cancel: Boolean) = apply { canceledOnTouchOutside = cancel }
        fun setOnSimpleAlert(listener: OnSimpleAlert?) = apply { this.listener = listener }
        fun setOnAlertListener(listener: OnSimpleAlert?) = setOnSimpleAlert(listener)
        fun setContent(message: CharSequence?) = setMessage(message)

        /** The main button's text: its click answers kConfirm. */
        fun setNegativeTextI(text: CharSequence?) = setConfirmText(text)

        /** The second button's text: its click answers kCancel. */
        fun setPositiveTextI(text: CharSequence?) = setCancelText(text)

        /** Whether a button click also closes the dialog (the default); when not, the listener closes it. */
        fun setIsHideEvent(hide: Boolean) = apply { hideEvent = hide }

        /** The confirm button's text colour, a colour resource. */
        fun setConfirmColor(@ColorRes color: Int) = apply { confirmColor = color }

        /** Shows the dialog unless the activity is finishing; returns it either way. */
        fun show(): SimpleAlert {
            val alert = SimpleAlert(activity, this)
            if (!activity.isFinishing) {
                alert.show()
            }
            return alert
        }
    }
}
