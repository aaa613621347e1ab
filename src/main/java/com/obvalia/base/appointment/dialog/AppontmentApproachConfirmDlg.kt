/*
 * Shows a confirmation dialog for an upcoming appointment whose confirm button unlocks after a
 * three-second countdown. show fills layout d with a title, highlighted content, the teacher
 * avatar and the time, and makes one view a plain dismiss. Binding the confirm view stores it,
 * resets the counter and posts countDownTask on a main-looper handler. The task reposts itself
 * every second until the dialog's dismiss listener removes it. The view, counter and label are
 * instance fields, so they are shared across calls to show on the same instance.
 */
package com.obvalia.base.appointment.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog

class AppontmentApproachConfirmDlg {

    /**
     * Bound to the main looper so the countdown updates views on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val timeInterval = 1000L
    private var buttonString = ""
    /**
     * Seconds left before the button is enabled; reset to 3 each time the confirm view is bound.
     */
    private var currentTime = 3
    private var countDownTextView: TextView? = null

    @SuppressLint("SetTextI18n")
    private val countDownTask: Runnable = object : Runnable {
        override fun run() {
            // Removing pending posts of this runnable first keeps at most one scheduled copy, even
            // if post was called again.
            handler.removeCallbacks(this)
            // Posted at time 0, the label shows "(3)", then "(2)" at 1 s and "(1)" at 2 s while
            // disabled. At 3 s the count reaches 0 and the button is enabled.
            if (currentTime > 0) {
                countDownTextView?.text = buttonString + "(${currentTime})"
                countDownTextView?.isEnabled = (false)
            } else {
                countDownTextView?.text = buttonString
                countDownTextView?.setBackgroundResource(R.drawable.c)
                countDownTextView?.isEnabled = (true);
            }
            currentTime -= 1
            // Keeps rescheduling after the button is enabled, and the counter goes negative, until
            // the dismiss listener removes the task.
            handler.postDelayed(this, timeInterval)
        }

    }

    /**
     * Inserts string G into string F and colors the first occurrence of G with color b.
     */
    fun buildContent(activity: Context): CharSequence {
        val content = activity.getString(R.string.F, activity.getString(R.string.G))

        return SpanUtils.setColorSpan(
            content.indexOf(activity.getString(R.string.G)),
            activity.getString(R.string.G).length, content, ResourcesUtils.getColor(activity, R.color.b)
        )
    }


    fun show(activity: Context?, teacherInfo: MemberInfo?, appontmentTime: String, clickListener: ()-> Unit) {
        // activity must be a non-null Activity, or the cast fails before the dialog is built.
        val dialog = (object : RendaVelDialog(activity as Activity, R.layout.d) {})
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.C) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.run {
                        text = (activity as Activity).getString(R.string.a)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.w) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.run {
                        text = buildContent(activity!!)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.A) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    view.run {
                        ImageLoadUtil.getInstance().displayCircleImage(
                            teacherInfo?.getAvatarUrl(),
                            view,
                            R.drawable.f
                        )
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.v) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.run {
                        text = appontmentTime
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.c) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.run {
                        setOnClickListener {
                            dialog?.dismiss(true)
                        }
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.d) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.run {
                        // Stores the view for countDownTask; the posted task runs on the next
                        // main-loop pass and starts the countdown.
                        countDownTextView = view
                        currentTime = 3
                        buttonString = (activity as Activity).getString(R.string.U)
                        this@AppontmentApproachConfirmDlg.handler.post(countDownTask)

                        // Clicks do nothing while the view is disabled. Once enabled, the caller's
                        // callback runs before the dialog is dismissed.
                        setOnClickListener {
                            clickListener()
                            dialog?.dismiss(true)
                        }
                    }
                }
            })

        dialog.show()

        // Set after show; when the dialog is dismissed, the pending countdown is removed so the
        // handler stops touching the view.
        dialog.setOnByDialogDismissListener {
            handler.removeCallbacks(countDownTask)
        }
    }
}
