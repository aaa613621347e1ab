/*
 * Shows an end-of-lesson report dialog built from a JSON payload, and sends every outcome back
 * through the onClose callback as a Param. showDialog checks that the payload is enabled and has a
 * reportinfo object, logs an analytics event, and parses the buttons and progress items. It then
 * reads the score fields and chains view holders onto the dialog returned by
 * showFinishClassProgress. Each holder reads locals captured from showDialog and shares no other
 * state. The pass voice starts only after show() has been called on the fully assembled dialog.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.cydevex.ResourcesUtils
import cn.obvalia.common.advertise.model.ClassGiftWeeklyButton
import cn.obvalia.common.advertise.model.FinishClassStatusItem
import cn.obvalia.common.advertise.view.FinishClassProgressViewWeb

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.FinishClassProgressWebDialogService
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.bitmap.BitmapUtil

import org.json.JSONObject

/**
 * The ARouter annotation registers this implementation under this path, so callers can obtain it
 * by path instead of by class.
 */
@Route(path = "/advertise/service/class/progress/web")
class FinishClassProgressDialogWebServiceImpl : FinishClassProgressWebDialogService {

    companion object {
        /**
         * Prefix added to colour strings that lack it before Color.parseColor, so "32d2ff" becomes
         * "#32d2ff" and "#32d2ff" is left unchanged.
         */
        const val COLOR_SIGN = "#";
    }

    /**
     * Creates the base dialog from the layout and attaches one holder that passes the parsed
     * items, in JSON order, to the progress view. It returns the dialog unshown so that showDialog
     * can keep chaining holders onto it.
     */
    private fun showFinishClassProgress(
            activity: Activity,
            lessonModels: ArrayList<FinishClassStatusItem>): RendaVelDialog {
        val dialog = object : RendaVelDialog(activity, R.layout.k) {}
        return dialog.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<FinishClassProgressViewWeb>(R.id.C) {

            override fun onGetView(dialog: RendaVelDialog?, view: FinishClassProgressViewWeb) {
                view.setStepNodes(lessonModels)
            }
        })
    }

    /**
     * Does nothing; showDialog relies on no setup from here.
     */
    override fun init(context: Context?) {
    }

    /**
     * onClose is the only channel back to the caller, and the key in the Param tells the outcome:
     * "pupop" false when nothing is shown, no keys for the plain dismiss listener, and "refresh",
     * "close" or "processed_route" for button types 1, 2 and 3.
     */
    override fun showDialog(activity: Activity, data: JSONObject, onClose: (param: Param) -> Unit) {
        val reportInfo = data.optJSONObject("reportinfo")
        // Both conditions must hold; optBoolean yields false when "enable" is missing, and
        // optJSONObject yields null when reportinfo is absent or is not an object.
        if (!data.optBoolean("enable") || reportInfo == null) {
            // Nothing to show: tell the caller that no popup was displayed
            val param = Param()
            // On this early path no analytics event is sent and no voice is played.
            param.put("pupop", false)
            onClose.invoke(param)
            return
        }

        // optString returns an empty string for a missing key, so the isEmpty check skips the
        // report in that case.
        val report = data.optString("report")
        if (!TextUtils.isEmpty(report)) {
            UMAnalyticsHelper.reportEvent("practice_report", report)
        }

        // Buttons keep their JSON order, and only the first two are used below (indices 0 and 1);
        // any further entries are parsed but never shown.
        val buttons = arrayListOf<ClassGiftWeeklyButton>()
        val buttonArray = data.optJSONArray("buttons")
        if (null != buttonArray && buttonArray.length() > 0) {
            for (i in 0 until buttonArray.length()) {
                val button = buttonArray.optJSONObject(i)
                // The colour defaults apply only when a key is missing. A colour given as an empty
                // string stays empty, and the holders below then leave that view's colour alone.
                buttons.add(ClassGiftWeeklyButton(button.optInt("type"),
                        button.optString("name"),
                        button.optString("textcolour", "#FFFFFF"),
                        button.optString("btncolour", "#32d2ff"),
                        button.optString("jumpurl"),
                        button.optString("report")))
            }
        }

        // Each item keeps its JSON order and becomes one step node in the progress view; a missing
        // or empty array yields an empty list.
        val items = data.optJSONArray("items")
        val finishClassStatusItems = arrayListOf<FinishClassStatusItem>()
        if (null != items && items.length() > 0) {
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i)
                finishClassStatusItems.add(FinishClassStatusItem(
                        item.optInt("type"),
                        item.optInt("status"),
                        item.optString("cover"),
                        item.optString("lottie")
                ))
            }
        }

        // Missing numeric fields fall back to 0 and a missing passvoice to an empty string, so an
        // empty reportinfo still renders zeros.
        val passVoice = reportInfo.optString("passvoice")
        val correctNum = reportInfo.optInt("correctnum", 0)
        val wrongNum = reportInfo.optInt("wrongnum", 0)
        val correctRate = reportInfo.optInt("correctrate", 0)
        val totalTime = reportInfo.optInt("totaltime", 0)

        // The holders capture the values above, so everything is read before the dialog is built.
        showFinishClassProgress(activity, finishClassStatusItems).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.l) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // Dismisses first, then reports an empty Param, which carries none of the keys
                    // the button handlers set.
                    dialog?.dismiss(true)
                    onClose.invoke(Param())
                }
            }
        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.N) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Text is appended to whatever the layout already holds. For correctRate 85 this
                // appends "85" in bold, then "%" in a different size, then the unit string, all in
                // the same run with no separator.
                view.append(SpanUtils.setStyledSpan(0, correctRate.toString().length,
                        correctRate.toString(),
                        ResourcesUtils.getColor(activity, R.color.c),
                        ResourcesUtils.getDimension(activity, R.dimen.h).toInt(),
                        Typeface.BOLD))
                view.append(SpanUtils.setColorAndSizeSpan(0, 1, "%",
                        ResourcesUtils.getColor(activity, R.color.c),
                        ResourcesUtils.getDimension(activity, R.dimen.f).toInt()))
                val rateUnit = activity.resources.getString(R.string.a)
                view.append(SpanUtils.setColorAndSizeSpan(0, rateUnit.length, rateUnit,
                        ResourcesUtils.getColor(activity, R.color.d),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.V) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Builds two lines: the bold count and a space-prefixed unit, then a newline and a
                // label in the second colour. For correctNum 12 the first line reads "12" plus the
                // unit.
                view.append(SpanUtils.setStyledSpan(0, correctNum.toString().length,
                        correctNum.toString(),
                        ResourcesUtils.getColor(activity, R.color.a),
                        ResourcesUtils.getDimension(activity, R.dimen.g).toInt(),
                        Typeface.BOLD))
                val unit = " " + activity.resources.getString(R.string.d)
                view.append(SpanUtils.setColorAndSizeSpan(0, unit.length, unit,
                        ResourcesUtils.getColor(activity, R.color.a),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
                val wrongUnit = "\n" + activity.resources.getString(R.string.e)
                view.append(SpanUtils.setColorAndSizeSpan(0, wrongUnit.length, wrongUnit,
                        ResourcesUtils.getColor(activity, R.color.d),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g0) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Same two-line layout as the correct count, using wrongNum and a different label
                // string.
                view.append(SpanUtils.setStyledSpan(0, wrongNum.toString().length,
                        wrongNum.toString(),
                        ResourcesUtils.getColor(activity, R.color.a),
                        ResourcesUtils.getDimension(activity, R.dimen.g).toInt(),
                        Typeface.BOLD))
                val unit = " " + activity.resources.getString(R.string.d)
                view.append(SpanUtils.setColorAndSizeSpan(0, unit.length, unit,
                        ResourcesUtils.getColor(activity, R.color.a),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
                val wrongUnit = "\n" + activity.resources.getString(R.string.g)
                view.append(SpanUtils.setColorAndSizeSpan(0, wrongUnit.length, wrongUnit,
                        ResourcesUtils.getColor(activity, R.color.d),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e0) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Splits totalTime into quotient and remainder by 60. For 125 this gives 2 and 5,
                // and both parts are appended. For 120 only the first part appears, because the
                // remainder is 0. For 0 neither number is appended, so the view starts with the
                // newline of the label.
                val timeH = totalTime / 60
                val timeS = totalTime % 60
                if (timeH > 0) {
                    view.append(SpanUtils.setStyledSpan(0, timeH.toString().length,
                            timeH.toString(),
                            ResourcesUtils.getColor(activity, R.color.a),
                            ResourcesUtils.getDimension(activity, R.dimen.g).toInt(),
                            Typeface.BOLD))
                    val unit = " " + activity.resources.getString(R.string.c)
                    view.append(SpanUtils.setColorAndSizeSpan(0, unit.length, unit,
                            ResourcesUtils.getColor(activity, R.color.a),
                            ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
                }

                if (timeS > 0) {
                    view.append(SpanUtils.setStyledSpan(0, timeS.toString().length,
                            timeS.toString(),
                            ResourcesUtils.getColor(activity, R.color.a),
                            ResourcesUtils.getDimension(activity, R.dimen.g).toInt(),
                            Typeface.BOLD))
                    val unit = " " + activity.resources.getString(R.string.f)
                    view.append(SpanUtils.setColorAndSizeSpan(0, unit.length, unit,
                            ResourcesUtils.getColor(activity, R.color.a),
                            ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
                }

                // This label is appended in every case, after whichever number parts were shown.
                val wrongUnit = "\n" + activity.resources.getString(R.string.b)
                view.append(SpanUtils.setColorAndSizeSpan(0, wrongUnit.length, wrongUnit,
                        ResourcesUtils.getColor(activity, R.color.d),
                        ResourcesUtils.getDimension(activity, R.dimen.e).toInt()))
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.X) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // The threshold is inclusive: a correctRate of 80 takes the first drawable and 79
                // the second.
                if (correctRate >= 80) {
                    view.setImageResource(R.drawable.j)
                } else {
                    view.setImageResource(R.drawable.k)
                }
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.q) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                // This condition and the next holder's are exact complements, so for any
                // correctRate exactly one of the two image views is visible.
                if (correctRate >= 80) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.r) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                if (correctRate < 80) {
                    view.visibility = View.VISIBLE
                } else {
                    view.visibility = View.GONE
                }
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.b) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // When the payload has no buttons, this view is hidden and gets no listener.
                if (buttons.size > 0) {
                    val button = buttons[0]
                    view.text = button.text
                    if (!TextUtils.isEmpty(button.textColor)) {
                        // Colours with or without the leading sign are accepted; the sign is added
                        // when missing before parsing.
                        if (button.textColor.startsWith(COLOR_SIGN)) {
                            view.setTextColor(Color.parseColor(button.textColor))
                        } else {
                            view.setTextColor(Color.parseColor(COLOR_SIGN + button.textColor))
                        }
                    }
                    // Tints the default button drawable with the payload colour. When buttonColor
                    // is empty, the background keeps what the layout gives it.
                    val defButtonDrawable = ResourcesUtils.getDrawable(activity, R.drawable.a)
                    if (!TextUtils.isEmpty(button.buttonColor)) {
                        if (button.buttonColor.startsWith(COLOR_SIGN)) {
                            view.background = BitmapUtil.tintDrawable(defButtonDrawable, Color.parseColor(button.buttonColor))
                        } else {
                            view.background = BitmapUtil.tintDrawable(defButtonDrawable, Color.parseColor(COLOR_SIGN + button.buttonColor))
                        }
                    }
                    // The order on click is dismiss, then the optional analytics report, then
                    // dispatch on type. A type other than 1, 2 or 3 dismisses without calling
                    // onClose at all.
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        if (!TextUtils.isEmpty(button.report)) {
                            // Reported under the same event name as the payload-level report, with
                            // the button's own value.
                            UMAnalyticsHelper.reportEvent("practice_report", button.report!!)
                        }
                        when (button.type) {
                            1 -> {
                                val param = Param()
                                param.put("refresh", true)
                                onClose.invoke(param)
                            }
                            2 -> {
                                val param = Param()
                                param.put("close", true)
                                onClose.invoke(param)
                            }
                            3 -> {
                                // The route is opened before onClose runs, and the same route is
                                // returned under "processed_route" so the caller knows navigation
                                // already happened.
                                RouterConstants.openUrl(activity, button.route, Param())
                                val param = Param()
                                param.put("processed_route", button.route)
                                onClose.invoke(param)
                            }
                        }

                    }
                } else {
                    view.visibility = View.GONE
                }
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.c) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Mirrors the first button's handling for index 1, so a single-button payload
                // hides this view.
                if (buttons.size > 1) {
                    val button = buttons[1]
                    view.text = button.text
                    if (!TextUtils.isEmpty(button.textColor)) {
                        if (button.textColor.startsWith(COLOR_SIGN)) {
                            view.setTextColor(Color.parseColor(button.textColor))
                        } else {
                            view.setTextColor(Color.parseColor(COLOR_SIGN + button.textColor))
                        }
                    }
                    val defButtonDrawable = ResourcesUtils.getDrawable(activity, R.drawable.a)
                    if (!TextUtils.isEmpty(button.buttonColor)) {
                        if (button.buttonColor.startsWith(COLOR_SIGN)) {
                            view.background = BitmapUtil.tintDrawable(defButtonDrawable, Color.parseColor(button.buttonColor))
                        } else {
                            view.background = BitmapUtil.tintDrawable(defButtonDrawable, Color.parseColor(COLOR_SIGN + button.buttonColor))
                        }
                    }
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        if (!TextUtils.isEmpty(button.report)) {
                            UMAnalyticsHelper.reportEvent("practice_report", button.report!!)
                        }
                        // Outcomes match the first button's: type 1 asks for a refresh, 2 for a
                        // close, and 3 navigates and then reports the route.
                        when (button.type) {
                            1 -> {
                                val param = Param()
                                param.put("refresh", true)
                                onClose.invoke(param)
                            }
                            2 -> {
                                val param = Param()
                                param.put("close", true)
                                onClose.invoke(param)
                            }
                            3 -> {
                                RouterConstants.openUrl(activity, button.route, Param())
                                val param = Param()
                                param.put("processed_route", button.route)
                                onClose.invoke(param)
                            }
                        }
                    }
                } else {
                    view.visibility = View.GONE
                }
            }

        }).addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.a) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
            }
        }).setWindowBackgroundP(0.7f).show()

        // Played only after show() has been called, and only when reportinfo carries a non-empty
        // passvoice value.
        if (!TextUtils.isEmpty(passVoice)) {
            VoicePlayer.getInstance().play(activity, passVoice)
        }
    }

}
