/*
 * Shows a notice built from a Param: an optional title and tip, a content line that may carry a
 * live countdown, and buttons named in a "buttons" JSON array. When a positive "countdown" is
 * given, a CountDownTimer rewrites the content each second with the remaining m:ss highlighted,
 * and it closes the dialog at zero. The dismiss listener cancels that timer so it does not outlive
 * the dialog. Button clicks dismiss first and then report a 1-based index through buttonClick.
 * Back and outside cancelling both follow the "backDismiss" flag.
 */
package com.rendavel.classroom.dialog

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import cn.cydevex.ResourcesUtils
import com.rendavel.classroom.R
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog.Companion.ViewHolder
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class TeacherAbnormalDialog(val activity: Activity, val param: Param?, val buttonClick: (Int) -> Unit) : RendaVelDialog(activity, R.layout.x) {

    /**
     * Set only while a countdown is running; cleared on dismissal.
     */
    private var timer: CountDownTimer? = null

    /**
     * Declared before the init block, so it is parsed before any holder that reads it is
     * registered.
     */
    private val buttons = parseButton(param?.toJsonObject())

    init {

        addViewHolder(object : ViewHolder<TextView>(R.id.Q1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                val title = param?.getString("title")
                holder.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
                holder.text = title
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.O1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                val content = param?.getString("content")
                // A missing param, or a value of zero or less, shows the content as plain text
                // without a timer.
                val seconds = param?.getInt("countdown") ?: 0
                if (seconds <= 0) {
                    holder.text = content ?: ""
                } else {
                    // Shows the remaining time as m:ss inside the content and dismisses when done
                    timer = object : CountDownTimer(seconds * 1000L, 1000L) {
                        override fun onFinish() {
                            dismiss(true)
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            // The text update is posted to a handler on the main looper before it
                            // touches the view.
                            val handler = Handler(Looper.getMainLooper())
                            handler.post {
                                val totalSeconds = millisUntilFinished / 1000
                                // Formats the remaining time as minutes and two-digit seconds:
                                // 75000 ms gives 75 s, which is 1 minute and 15 seconds, so
                                // "1:15"; 65000 ms gives "1:05".
                                val timer = "${millisUntilFinished / 1000/60}:${if (totalSeconds % 60 < 10) "0${totalSeconds%60}" else "${totalSeconds%60}"}"
                                // content is used as a format string with the time as its
                                // argument, and the time's first occurrence in the result is then
                                // coloured; with no content, the span starts at index 0.
                                val contentValue = if (content != null) String.format(content, timer) else null
                                holder.text = SpanUtils.setColorSpan(contentValue?.indexOf(timer) ?: 0, timer.length, contentValue, ResourcesUtils.getColor(
                                    activity, R.color.v
                                ))
                            }
                        }

                    }
                    timer?.start()
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.P1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                val tip = param?.getString("tip")
                holder.visibility = if (TextUtils.isEmpty(tip)) View.GONE else View.VISIBLE
                holder.text = tip
            }
        })

        addViewHolder(object : ViewHolder<View>(R.id.E0) {
            override fun onGetView(dialog: RendaVelDialog?, holder: View) {
                // The button area is hidden when the array is missing or empty.
                holder.visibility = if (buttons.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.M1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                // This view is used only when there are two or more buttons; it takes the first
                // label and reports 1.
                if (buttons.size <= 1) {
                    holder.visibility = View.GONE
                } else {
                    holder.text = buttons[0]
                    holder.visibility = View.VISIBLE
                    holder.setOnClickListener {
                        dismiss()
                        buttonClick.invoke(1)
                    }
                }
            }
        })

        addViewHolder(object : ViewHolder<TextView>(R.id.N1) {
            override fun onGetView(dialog: RendaVelDialog?, holder: TextView) {
                // With one button, this view alone shows it and reports 1. With two, it shows the
                // second label and reports 2. With more than two, its text is not set and a click
                // only dismisses.
                if (buttons.size == 1) {
                    holder.text = buttons[0]
                } else if (buttons.size == 2) {
                    holder.text = buttons[1]
                }
                holder.setOnClickListener {
                    dismiss()
                    if (buttons.size == 1) {
                        buttonClick.invoke(1)
                    } else if (buttons.size == 2) {
                        buttonClick.invoke(2)
                    }
                }
            }
        })

        // With a param, cancelling follows "backDismiss", which defaults to false when absent;
        // with no param at all, cancelling is allowed.
        setCancelAble(param?.getBoolean("backDismiss", false) ?: true)
        setCancelableOutSide(param?.getBoolean("backDismiss", false) ?: true)

        // Stops the countdown so that no further tick or onFinish runs after the dialog is gone.
        setOnByDialogDismissListener {
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Turns each element of the "buttons" array into its string form, keeping their order; a
     * missing array or a null json gives an empty array.
     */
    private fun parseButton(json: JSONObject?): Array<String> {
        val jsonArray = json?.optJSONArray("buttons")
        return if (jsonArray != null) {
            val size = jsonArray.length()
            Array(size) {
                jsonArray.opt(it).toString()
            }
        } else {
            emptyArray<String>()
        }
    }

    /**
     * Shorthand for dismiss(true), used by the button handlers.
     */
    fun dismiss() {
        dismiss(true)
    }
}
