/*
 * Shows one modal prompt built from a JSON description and reports which control closed it through
 * the onClose callback. showDialog reads the title, content, close flag, countdown, outside-tap
 * flag and button labels, then binds each part of the layout through a chain of view holders
 * before showing the dialog. The dialog is kept in the dialog field, which each call replaces, and
 * an optional CountDownTimer dismisses it after the given number of seconds. A dismiss listener
 * ties the two together by cancelling the timer and clearing the field when the dialog is
 * dismissed.
 */
package com.rendavel.classroom.component

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.R
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.service.ClassRoomProgressDialogService
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import org.json.JSONObject

@Route(path = "/classroom/class/progress/dialog")
class ClassRoomProgressDialogServiceImpl : ClassRoomProgressDialogService {

    /**
     * Holds the dialog now on screen; showDialog sets it and that dialog's dismiss listener resets
     * it to null.
     */
    var dialog: RendaVelDialog? = null

    override fun init(context: Context?) {

    }

    /**
     * The idx passed to onClose is 0 for the close view or an outside tap, and 1 or 2 for the
     * buttons, as traced at the button holders below.
     */
    override fun showDialog(activity: Activity, data: JSONObject, onClose: (param: Param) -> Unit) {
        val title = data.optString("title")
        val content = data.optString("content")
        val close = data.optBoolean("close")
        // Defaults to 5 seconds when the key is absent; a value of 0 or less turns off the
        // auto-dismiss timer below.
        val countDownTime = data.optInt("countDownTime", 5)
        val cancelOnTouchOutside = data.optBoolean("cancelOnTouchOutside")
        val buttons = ArrayList<String>()
        val array = data.optJSONArray("btns")
        if (array != null && array.length() > 0) {
            val length: Int = array.length()
            for (i in 0 until length) {
                // Each entry must be a string, or the cast throws; only the first two entries are
                // ever shown.
                val o = array[i]
                buttons.add(o as String)
            }
        }

        // Declared before the dialog is built so that the dismiss listener at the end can capture
        // and cancel it.
        var countDownTimer: CountDownTimer? = null
        // Dismisses any dialog left from an earlier call before the field is overwritten, so only
        // one dialog is kept.
        dialog?.dismiss(true)
        dialog = object : RendaVelDialog(activity, R.layout.k) {}
        dialog!!
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ConstraintLayout>(R.id.r) {
                override fun onGetView(dialog: RendaVelDialog?, container: ConstraintLayout) {
                    // Taps here dismiss only when cancelOnTouchOutside is true; otherwise the
                    // listener does nothing.
                    container.setOnClickListener {
                        if (cancelOnTouchOutside) {
                            dialog?.dismiss(true)
                            val param = Param()
                            param.put("idx", 0)
                            onClose.invoke(param)
                        }
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<FrameLayout>(R.id.F) {
                override fun onGetView(dialog: RendaVelDialog?, frameLayout: FrameLayout) {
                    // An empty listener still makes this view clickable, so taps on it are handled
                    // here and do not reach the outside-tap handling.
                    frameLayout.setOnClickListener {

                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.H) {
                override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    // Visible only when close is true; a tap always dismisses and reports idx 0,
                    // the same as an outside tap.
                    view.visibility = if (close) View.VISIBLE else View.GONE
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        val param = Param()
                        param.put("idx", 0)
                        onClose.invoke(param)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.h2) {
                override fun onGetView(dialog: RendaVelDialog?, tvTitle: TextView) {
                    tvTitle.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
                    tvTitle.text = title
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.H1) {
                override fun onGetView(dialog: RendaVelDialog?, tvContent: TextView) {
                    tvContent.visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
                    tvContent.text = content
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.i) {
                override fun onGetView(dialog: RendaVelDialog?, btnLeft: TextView) {
                    // With two or more labels the left view shows the first one; with one or none
                    // it is hidden. For ["Cancel", "OK"] it reads Cancel and reports idx 1.
                    if (buttons.size > 0) {
                        if (buttons.size == 1) {
                            btnLeft.visibility = View.GONE
                        } else {
                            btnLeft.visibility = View.VISIBLE
                            btnLeft.text = buttons[0]
                        }
                    } else {
                        btnLeft.visibility = View.GONE
                    }
                    btnLeft.setOnClickListener {
                        dialog?.dismiss(true)
                        val param = Param()
                        param.put("idx",1)
                        onClose.invoke(param)
                    }
                }
            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.j) {
                override fun onGetView(dialog: RendaVelDialog?, btnRight: TextView) {
                    // The right view shows whenever there is at least one label: the only label
                    // when there is one, else the second. With ["OK"] it shows OK and reports idx
                    // 1; with ["Cancel", "OK"] it shows OK and reports idx 2, so idx counts the
                    // visible buttons from the left.
                    if (buttons.size >= 1) {
                        btnRight.visibility = View.VISIBLE
                        if (buttons.size == 1) {
                            btnRight.text = buttons[0]
                        } else {
                            btnRight.text = buttons[1]
                        }
                    } else {
                        btnRight.visibility = View.GONE
                    }

                    btnRight.setOnClickListener {
                        dialog?.dismiss(true)
                        val param = Param()
                        if (buttons.size == 1) {
                            param.put("idx", 1)
                        } else {
                            param.put("idx", 2)
                        }
                        onClose.invoke(param)
                    }
                }
            })
            .setWindowBackgroundP(0.7f).show()


        // Ticks every second but acts only on finish. After countDownTime seconds (5 seconds by
        // default) it dismisses the dialog without invoking onClose.
        if (countDownTime > 0) {
            object : CountDownTimer(countDownTime * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    dialog?.dismiss(true)
                }
            }.also {
                countDownTimer = it
                it.start()
            }
        }

        // Registered after show. It cancels the timer and clears the dialog field on dismissal, so
        // a later showDialog call starts fresh.
        dialog?.setOnByDialogDismissListener {
            countDownTimer?.cancel()
            countDownTimer = null
            dialog = null
        }
    }

    companion object {
        const val COLOR_SIGN = "#"
    }
}
