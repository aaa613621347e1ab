/*
 * Shows a class-completion report dialog built from a JSON payload, then turns button taps into
 * closing, refreshing, navigation or a WeChat web-page share. showDialog first reads the payload
 * into a button list, a progress-item list, four report numbers and three share strings. It then
 * chains view holders onto the dialog returned by showFinishClassProgress, and each holder fills
 * one view id from values captured in its closure. The closing paths report back to the caller
 * through onClose, with Param keys that say what happened. shareWX shares the primary button's
 * route, and after a successful share with a positive lesson id it sends two follow-up requests.
 */
package cn.obvalia.common.advertise

import androidx.lifecycle.LifecycleOwner
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.obvalia.common.advertise.model.ClassGiftWeeklyButton
import cn.obvalia.common.advertise.model.FinishClassStatusItem
import cn.obvalia.common.advertise.view.FinishClassProgressViewWeb
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.web.callback.OnShareReturnListener
import com.obvalia.baselogic.share.SocialType
import com.obvalia.baselogic.share.ViewModuleShare
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.FinishClassProgressWebDialogService
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.utils.Util
import com.obvalia.utils.bitmap.BitmapUtil
import org.json.JSONObject

/**
 * ARouter registers this implementation under this path, so callers look the service up through
 * the router by path rather than constructing it directly.
 */
@Route(path = "/advertise/service/class/progress/web/punch")
class FinishClassProgressDialogWebPunchServiceImpl : FinishClassProgressWebDialogService {
    /**
     * Nothing is prepared here. All working state lives in the closures created by each showDialog
     * call, so separate calls share no data.
     */
    override fun init(context: Context?) {

    }

    /**
     * Expects data with "enable", "reportinfo", optional "shareinfo", "buttons", "items",
     * "buttontag", "lessonid" and "report". The onClose callback may run zero, one or more times
     * depending on what the user taps.
     */
    override fun showDialog(
        activity: Activity,
        data: JSONObject,
        onClose: (param: Param) -> Unit
    ) {
        // The exposure track is sent before the enable check, so it is recorded even when no
        // dialog appears.
        UMAnalyticsHelper.reportTrack(
            activity,
            false,
            1,
            Util.buildParams(),
            "1.2_A608552_page.2_Default_area.2_A608553_ele"
        )
        val reportInfo = data.optJSONObject("reportinfo")
        val shareInfo = data.optJSONObject("shareinfo")
        // optBoolean returns false for a missing "enable" key, so the dialog is shown only when
        // enable is explicitly true and a reportinfo object exists. Otherwise the caller gets a
        // Param with "pupop" set to false and no dialog is built.
        if (!data.optBoolean("enable")  || reportInfo == null) {
            onClose(Param().apply {
                this.put("pupop", false)
            })
            return
        }
        // optString gives an empty string for a missing key, so the "practice_report" event fires
        // only when the payload carries a non-empty report value.
        val report = data.optString("report")
        if (!TextUtils.isEmpty(report)) {
            UMAnalyticsHelper.onEvent("practice_report", report)
        }
        // A non-empty buttontag has two effects: it shows the times row (holder B), and it makes
        // the primary button pass the real lessonId to shareWX instead of 0.
        val timesLabel = data.optString("buttontag")
        // optLong defaults to 0 when the key is missing. shareWX treats 0 as "no lesson" and skips
        // its follow-up requests.
        val lessonId = data.optLong("lessonid")
        // Order is significant: element 0 drives the filled primary button (holder b) and element
        // 1 the underlined secondary link (holder c). Any further elements are parsed but never
        // displayed.
        val buttons = arrayListOf<ClassGiftWeeklyButton>()
        val jsonArrayButtons = data.optJSONArray("buttons")
        if (jsonArrayButtons != null && jsonArrayButtons.length() > 0) {
            for (i in 0 until jsonArrayButtons.length()) {
                val jsonButton = jsonArrayButtons.optJSONObject(i)
                val type = jsonButton.optInt("type")
                val text = jsonButton.optString("name")
                // The colour defaults apply only when the key is absent. Values may come with or
                // without a leading '#'; the primary button normalises them with COLOR_SIGN.
                val textColor = jsonButton.optString("textcolour", "#FFFFFF")
                val buttonColor = jsonButton.optString("btncolour", "#32d2ff")
                val route = jsonButton.optString("jumpurl")
                val report = jsonButton.optString("report")
                buttons.add(
                    ClassGiftWeeklyButton(
                        type,
                        text,
                        textColor,
                        buttonColor,
                        route,
                        report
                    )
                )
            }
        }
        data.optJSONArray("buttons")

        // Each element becomes one step node for the progress view, which receives the whole list
        // in showFinishClassProgress.
        val jsonArrayItems = data.optJSONArray("items")
        val items = arrayListOf<FinishClassStatusItem>()
        if (jsonArrayItems != null && jsonArrayItems.length() > 0) {
            for (i in 0 until jsonArrayItems.length()) {
                val jsonItem = jsonArrayItems.optJSONObject(i)
                val type = jsonItem.optInt("type")
                val itemStatus = jsonItem.optInt("status")
                val icon = jsonItem.optString("cover")
                val animation = jsonItem.optString("lottie")
                items.add(
                    FinishClassStatusItem(
                        type,
                        itemStatus,
                        icon,
                        animation
                    )
                )
            }
        }


        // All four report values default to 0. rate is compared as a whole-number percentage
        // against 80 further down, and duration is split into minutes and seconds with /60 and
        // %60.
        val result = reportInfo.optInt("correctnum", 0)
        val wrongCount = reportInfo.optInt("wrongnum", 0)
        val rate = reportInfo.optInt("correctrate", 0)
        val duration = reportInfo.optInt("totaltime", 0)
        // A missing shareinfo object or key gives an empty string. The page event and the
        // "report" event have already been sent by this point.
        val title = shareInfo?.optString("title").orEmpty()
        val desc = shareInfo?.optString("desc").orEmpty()
        val shareUrl = shareInfo?.optString("picture").orEmpty()

        // Each addViewHolder call pairs a view id with an onGetView callback for that view. The
        // callbacks read only the locals captured above, so changing a payload key here means
        // changing the matching holder below.
        val progressDialog =
            showFinishClassProgress(activity, items)
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.l) {
                    // This close view dismisses the dialog and reports an empty Param, which tells
                    // the caller that no refresh, close or route action was chosen.
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                            onClose(Param())
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.N) {
                    // Three appends build the rate text in order: a bold number, a "%" sign in a
                    // separate size, and a label in another colour. Because append is used, the
                    // pieces follow any text the layout already set. For example, rate 85 produces
                    // a bold "85" span of length 2, followed by "%".
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.append(
                            SpanUtils.setStyledSpan(
                                0,
                                rate.toString().length,
                                "$rate",
                                ResourcesUtils.getColor(
                                    activity,
                                    R.color.c
                                ),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.h
                                ).toInt(),
                                Typeface.BOLD
                            )
                        )

                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                1,
                                "%",
                                ResourcesUtils.getColor(
                                    activity,
                                    R.color.c
                                ),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.f
                                ).toInt()
                            )
                        )

                        val labelWeek = activity.getString(R.string.a)
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                labelWeek.length,
                                labelWeek,
                                ResourcesUtils.getColor(
                                    activity,
                                    R.color.d
                                ),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.V) {
                    // Builds the correct-answer block: a bold count, a space-prefixed unit label,
                    // then a newline and a caption in colour d. For example, result 12 gives a
                    // bold "12" span of length 2. The leading "\n" in the caption places it on a
                    // second line.
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.append(
                            SpanUtils.setStyledSpan(
                                0,
                                result.toString().length,
                                "$result",
                                ResourcesUtils.getColor(activity, R.color.a),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.g
                                ).toInt(),
                                Typeface.BOLD
                            )
                        )

                        val labelWeek = " ${activity.resources.getString(R.string.d)}"
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                labelWeek.length,
                                labelWeek,
                                ResourcesUtils.getColor(
                                    activity,
                                    R.color.a
                                ),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )

                        val label = "\n${activity.getString(R.string.e)}"
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                label.length,
                                label,
                                ResourcesUtils.getColor(activity, R.color.d),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.g0) {
                    // Same layout as the correct-count block but fed by wrongCount, with caption
                    // string g in place of e.
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        view.append(
                            SpanUtils.setStyledSpan(
                                0,
                                wrongCount.toString().length,
                                "$wrongCount",
                                ResourcesUtils.getColor(activity, R.color.a),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.g
                                ).toInt(),
                                Typeface.BOLD
                            )
                        )

                        val labelWeek = " ${activity.resources.getString(R.string.d)}"
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                labelWeek.length,
                                labelWeek,
                                ResourcesUtils.getColor(
                                    activity,
                                    R.color.a
                                ),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )

                        val label = "\n${activity.getString(R.string.g)}"
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0,
                                label.length,
                                label,
                                ResourcesUtils.getColor(activity, R.color.d),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.e0) {
                    // Each part is appended only when it is non-zero. For example, 125 gives
                    // minute 2 and second 5, so both parts appear; 120 shows only "2" plus the
                    // minute label; 0 shows neither number and leaves just the caption line.
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        val minute = duration / 60
                        val second = duration % 60
                        if (minute > 0) {
                            view.append(
                                SpanUtils.setStyledSpan(
                                    0, minute.toString().length, "$minute",
                                    ResourcesUtils.getColor(activity, R.color.a),
                                    ResourcesUtils.getDimension(
                                        activity,
                                        R.dimen.g
                                    ).toInt(), Typeface.BOLD
                                )
                            )
                            val labelMinute = " ${activity.resources.getString(R.string.c)}"
                            view.append(
                                SpanUtils.setColorAndSizeSpan(
                                    0, labelMinute.length, labelMinute,
                                    ResourcesUtils.getColor(activity, R.color.a),
                                    ResourcesUtils.getDimension(
                                        activity,
                                        R.dimen.e
                                    ).toInt()
                                )
                            )
                        }

                        if (second > 0) {
                            view.append(
                                SpanUtils.setStyledSpan(
                                    0, second.toString().length, "$second",
                                    ResourcesUtils.getColor(activity, R.color.a),
                                    ResourcesUtils.getDimension(
                                        activity,
                                        R.dimen.g
                                    ).toInt(), Typeface.BOLD
                                )
                            )
                            val labelMinute = " ${activity.resources.getString(R.string.f)}"
                            view.append(
                                SpanUtils.setColorAndSizeSpan(
                                    0, labelMinute.length, labelMinute,
                                    ResourcesUtils.getColor(activity, R.color.a),
                                    ResourcesUtils.getDimension(
                                        activity,
                                        R.dimen.e
                                    ).toInt()
                                )
                            )
                        }

                        val label = "\n${activity.resources.getString(R.string.b)}"
                        view.append(
                            SpanUtils.setColorAndSizeSpan(
                                0, label.length, label,
                                ResourcesUtils.getColor(activity, R.color.d),
                                ResourcesUtils.getDimension(
                                    activity,
                                    R.dimen.e
                                ).toInt()
                            )
                        )
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.X) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        // The 80 threshold picks the image for X and is also used by holders q and
                        // r. At rate 80 exactly, drawable j is used and q is shown.
                        if (rate >= 80) {
                            view.setImageResource(R.drawable.j)
                        } else {
                            view.setImageResource(R.drawable.k)
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.q) {
                    // Holders q and r use complementary conditions on the same threshold, so
                    // exactly one of the two images is visible for any rate.
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        if (rate >= 80) {
                            view.visibility = View.VISIBLE
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.r) {
                    override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                        if (rate < 80) {
                            view.visibility = View.VISIBLE
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.b) {
                    // With an empty button list this view is hidden. Otherwise the first button
                    // sets its text, colours and click action.
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        if (buttons.size > 0) {
                            val buttonData = buttons[0]
                            view.text = buttonData.text
                            if (!TextUtils.isEmpty(buttonData.textColor)) {
                                // A colour without a leading '#' gets one added before parsing.
                                // For example, "FFFFFF" becomes "#FFFFFF", while "#32d2ff" is
                                // parsed as it stands.
                                if (buttonData.textColor.startsWith(COLOR_SIGN)) {
                                    view.setTextColor(Color.parseColor(buttonData.textColor))
                                } else {
                                    view.setTextColor(Color.parseColor("$COLOR_SIGN${buttonData.textColor}"))
                                }
                            }
                            // Drawable a is passed with the parsed button colour to
                            // BitmapUtil.tintDrawable, and the result becomes the background. With
                            // an empty buttonColor the background from the layout is left
                            // unchanged.
                            val drawableBackground =
                                ResourcesUtils.getDrawable(activity, R.drawable.a)
                            if (!TextUtils.isEmpty(buttonData.buttonColor)) {
                                if (buttonData.buttonColor.startsWith(COLOR_SIGN)) {
                                    view.background = BitmapUtil.tintDrawable(
                                        drawableBackground,
                                        Color.parseColor(buttonData.buttonColor)
                                    )
                                } else {
                                    view.background = BitmapUtil.tintDrawable(
                                        drawableBackground,
                                        Color.parseColor("$COLOR_SIGN${buttonData.buttonColor}")
                                    )
                                }
                            }
                            // On tap: track the click with the button's route, dismiss the dialog,
                            // send its report event if present, share only when a route exists,
                            // and then always report an empty Param to onClose.
                            view.setOnClickListener {
                                UMAnalyticsHelper.reportTrack(
                                    activity,
                                    false,
                                    2,
                                    Util.buildParams(
                                        "target_url", buttonData.route
                                    ),
                                    "1.2_A608552_page.2_Default_area.2_A514844_ele"
                                )
                                dialog?.dismiss(true)
                                if (!TextUtils.isEmpty(buttonData.report)) {
                                    UMAnalyticsHelper.onEvent("practice_report", buttonData.report!!)
                                }
                                if (!TextUtils.isEmpty(buttonData.route)) {
                                    // When buttontag is empty, lessonId 0 is passed instead, so a
                                    // successful share triggers no follow-up requests. The `!!`
                                    // operators never fail here because orEmpty already produced
                                    // non-null strings.
                                    if (!TextUtils.isEmpty(timesLabel)) {
                                        shareWX(
                                            activity,
                                            buttonData.route,
                                            title!!,
                                            desc!!,
                                            shareUrl!!,
                                            lessonId
                                        )
                                    } else {
                                        shareWX(
                                            activity,
                                            buttonData.route,
                                            title!!,
                                            desc!!,
                                            shareUrl!!,
                                            0
                                        )
                                    }
                                }
                                onClose(Param())
                            }

                        } else {
                            view.visibility = View.GONE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.c) {
                    // The secondary link appears only when at least two buttons were parsed. Its
                    // tap reports one of three Param keys according to the button's type.
                    override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                        if (buttons.size > 1) {
                            val buttonData = buttons[1]
                            view.text = buttonData.text
                            // Assigning flags replaces every paint flag with the underline flag
                            // alone. Anti-aliasing is therefore switched back on in the next line.
                            view.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                            view.paint.isAntiAlias = true
                            view.setOnClickListener {
                                UMAnalyticsHelper.reportTrack(
                                    activity,
                                    false,
                                    2,
                                    Util.buildParams(
                                        "target_url", buttonData.route
                                    ),
                                    "1.2_A608552_page.2_Default_area.2_A608741_ele"
                                )
                                dialog?.dismiss(true)
                                if (!TextUtils.isEmpty(buttonData.report)) {
                                    UMAnalyticsHelper.onEvent("practice_report", buttonData.report!!)
                                }
                                // Type 1 asks the caller to refresh, type 2 asks it to close, and
                                // type 3 opens the route and reports it as processed_route. Any
                                // other type dismisses the dialog without calling onClose.
                                when (buttonData.type) {
                                    1 -> {
                                        //刷新一下课进度
                                        onClose(Param().apply {
                                            this.put("refresh", true)
                                        })

                                    }
                                    2 -> {
                                        //关掉
                                        onClose(Param().apply {
                                            this.put("close", true)
                                        })
                                    }
                                    3 -> {
                                        //跳转
                                        RouterConstants.openUrl(
                                            activity,
                                            buttonData.route,
                                            Param()
                                        )
                                        onClose(Param().apply {
                                            this.put("processed_route", buttonData.route)
                                        })
                                    }
                                }

                            }
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<LinearLayout>(R.id.B) {
                    // The times row is visible only with a non-empty buttontag. Its text view d0
                    // is looked up through the dialog because this holder receives only the
                    // containing LinearLayout.
                    override fun onGetView(dialog: RendaVelDialog?, view: LinearLayout) {
                        if (!TextUtils.isEmpty(timesLabel)) {
                            val textViewTimes: TextView? =
                                dialog?.findViewById(R.id.d0)
                            textViewTimes?.text = timesLabel
                            view.visibility = View.VISIBLE
                        } else {
                            view.visibility = View.GONE
                        }
                    }
                })
                .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.a) {
                    override fun onGetView(dialog: RendaVelDialog?, view: View) {
                    }
                })
                .setWindowBackgroundP(0.7f)

        // The dialog is shown only after the whole holder chain has been attached.
        progressDialog.show()
    }

    /**
     * Creates the dialog from layout l as an anonymous RendaVelDialog subclass and binds the
     * progress view C to the parsed items. The dialog is returned so showDialog can chain its own
     * holders onto the same instance.
     */
    private fun showFinishClassProgress(
        context: Activity,
        items: ArrayList<FinishClassStatusItem>
    ): RendaVelDialog {
        return object : RendaVelDialog(context, R.layout.l) {}.addViewHolder(
            object :
                RendaVelDialog.Companion.ViewHolder<FinishClassProgressViewWeb>(R.id.C) {
                override fun onGetView(dialog: RendaVelDialog?, view: FinishClassProgressViewWeb) {
                    view.setStepNodes(items)
                }
            })
    }

    /**
     * The " " defaults for title and des apply only when an argument is omitted; both calls in
     * showDialog pass explicit values. A lessonId of 0 or less turns the share into a plain share
     * with no follow-up requests.
     */
    fun shareWX(
        activity: Activity,
        url: String,
        title: String = " ",
        des: String = " ",
        picture: String,
        lessonId: Long
    ) {
        // The web-page media type is given both in the constructor and through setMediaType. The
        // content passes null in the fourth position and the picture URL in the fifth.
        val share = ViewModuleShare(
            activity,
            ViewModuleShare.WXMediaType.kWebPage
        )
        share.setMediaType(ViewModuleShare.WXMediaType.kWebPage)
        share.setShareContent(
            title,
            des,
            url,
            null,
            picture
        )
        share.setReturnListener(object : OnShareReturnListener {
            override fun onShareClick(socialType: Int) {

            }

            // Both requests run only after a successful share with a positive lesson id. They are
            // sent independently, and neither waits for the other.
            override fun onShareReturn(bSuccess: Boolean, socialType: Int) {
                if (bSuccess && lessonId > 0) {
                    HttpTaskBuilder("/kidapi/kidstudentother/wechat/class/moment/sync/check")
                        .setLifecycleOwner(activity as? LifecycleOwner)
                        .setListener {
                            if (it.result.success) {
                                val result = it.result._data
                                // The check must be exactly false to continue. A missing "ent"
                                // object or "hasset" key yields null, which does not equal false,
                                // so the mini-program prompt is not shown in that case.
                                if (result.optJSONObject("ent")
                                        ?.optBoolean("hasset") == false
                                ) {
                                    // The no-argument Handler uses the looper of the current
                                    // thread. SendToMiniProgram.show runs 800 ms later with the
                                    // full response data and the lesson id.
                                    Handler().postDelayed({
                                        SendToMiniProgram.show(activity, result, lessonId)
                                    }, 800)
                                }
                            }
                        }.execute()
                    // The clock-in request sends the lesson id and sets no listener, so its
                    // response is not read here.
                    HttpTaskBuilder("/kidapi/kidstudentother/wechat/class/exam/clockin")
                        .addParam("lessonid", lessonId)
                        .execute()
                }
            }

        })
        // The return listener is attached before this call so that the share result reaches
        // onShareReturn.
        share.shareIfAvailable(SocialType.kWeiXin)
    }

    companion object {
        /**
         * Prefix that showDialog adds to colour strings lacking it before passing them to
         * Color.parseColor.
         */
        const val COLOR_SIGN = "#"
    }
}
