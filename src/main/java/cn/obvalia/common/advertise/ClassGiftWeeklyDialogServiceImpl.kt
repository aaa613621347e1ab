/*
 * Builds and shows a weekly class-gift popup from a JSON payload. It picks one of four layouts by
 * "popuptype", then adds a shared close control, a content line and two button slots to it.
 * showDialog first checks the "popup" flag, logs the optional report event, colours the highlight
 * substring of the text and parses the "button" array. It then asks a private builder for an
 * unshown RendaVelDialog carrying layout-specific view holders, chains the common holders onto it,
 * shows it and plays optional audio. Each user action that ends the popup reports back through
 * onClose with a Param describing what happened.
 */
package cn.obvalia.common.advertise

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.cydevex.ResourcesUtils
import cn.obvalia.common.advertise.model.ClassGiftLessonProgress
import cn.obvalia.common.advertise.model.ClassGiftWeeklyButton
import cn.obvalia.common.advertise.view.ClassGiftLessonProgressView

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ClassGiftWeeklyDialogService
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.extension.setPaddingTop

import org.json.JSONObject

/**
 * Registered under this route path so the service can be resolved through ARouter by path.
 */
@Route(path = "/advertise/service/class/gift/weekly")
class ClassGiftWeeklyDialogServiceImpl : ClassGiftWeeklyDialogService {

    /**
     * Required by the service interface; no setup is done here.
     */
    override fun init(context: Context?) {
    }

    /**
     * Builds, without showing, the bubble layout used for popuptype 4. The title sets both the
     * title text and the icon choice, while the bubble text comes from the "bubble" key and is an
     * empty string when that key is absent.
     */
    private fun showBubble(activity: Activity, title: String, otherData: JSONObject): RendaVelDialog? {
        return object : RendaVelDialog(activity, R.layout.dlg_class_gift_bubble) {}
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.tv_title) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.text = title
                }

            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.tv_bubble) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    view.text = otherData.optString("bubble")
                }

            })
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.iv_bubble) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    // A title saying the gift was missed gets the other icon
                    if (title.contains("可惜")) {
                        view.setImageResource(R.drawable.ic_class_gift_missed)
                    } else {
                        view.setImageResource(R.drawable.ic_class_gift_gained)
                    }
                }

            })
    }

    /**
     * Builds the image layout used for popuptype 3; its single holder loads the "prizepic" URL
     * into the prize image through the shared image loader.
     */
    private fun showImage(activity: Activity, otherData: JSONObject): RendaVelDialog? {
        return object : RendaVelDialog(activity, R.layout.dlg_class_gift_image) {}
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.iv_prize) {
                override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                    ImageLoadUtil.getInstance()
                        .displayImage(otherData.optString("prizepic"), view)
                }

            })
    }

    /**
     * Builds the lesson-progress layout used for popuptype 1, turning "lessonmodel" into a list of
     * status and name pairs for the custom progress view.
     */
    private fun showLessonProgress(activity: Activity, otherData: JSONObject): RendaVelDialog? {
        return object : RendaVelDialog(activity, R.layout.dlg_class_gift_lesson_progress) {}
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ClassGiftLessonProgressView>(R.id.lesson_progress_view) {
                override fun onGetView(dialog: RendaVelDialog?, view: ClassGiftLessonProgressView) {
                    val array = otherData.optJSONArray("lessonmodel")
                    val lessons = ArrayList<ClassGiftLessonProgress>()
                    // A missing or empty array falls through, so setStepNodes still runs and
                    // receives an empty list.
                    if (array != null && array.length() > 0) {
                        val len = array.length()
                        for (idx in 0 until len) {
                            val obj = array.optJSONObject(idx)
                            // optInt gives 0 and optString gives an empty string for missing keys,
                            // so an entry with missing fields still produces a node.
                            val status = obj.optInt("status")
                            val name = obj.optString("name")
                            lessons.add(ClassGiftLessonProgress(status, name))
                        }
                    }
                    view.setStepNodes(lessons)
                }
            })
    }

    companion object {
        /**
         * Labels picked by position in showLessonIndex: entry idx labels the idx-th status of the
         * "lesson" array.
         */
        private val lessonIndexTitle = arrayListOf("第一节", "第二节", "第三节", "第四节", "第五节")
    }

    /**
     * Builds the lesson-index layout used for popuptype 2, adding one TextView per status value of
     * the "lesson" array to the container, in array order.
     */
    private fun showLessonIndex(activity: Activity, otherData: JSONObject): RendaVelDialog? {
        return object : RendaVelDialog(activity, R.layout.dlg_class_gift_lesson_index) {}
            .addViewHolder(object : RendaVelDialog.Companion.ViewHolder<LinearLayout>(R.id.ll_lesson_index) {
                override fun onGetView(dialog: RendaVelDialog?, view: LinearLayout) {

                    val array = otherData.optJSONArray("lesson")
                    if (array != null && array.length() > 0) {
                        val len = array.length()

                        for (idx in 0 until len) {
                            // Each element is read as a bare integer status, not an object; optInt
                            // yields 0 for a non-numeric entry, which takes the normal style
                            // below.
                            val status = array.optInt(idx)
                            val title = TextView(activity)
                            val params = LinearLayout.LayoutParams(
                                ResourcesUtils.getDimension(activity, R.dimen.lesson_index_width).toInt(),
                                ResourcesUtils.getDimension(activity, R.dimen.lesson_index_height).toInt()
                            )
                            // The same dimension serves as both side margins and the top padding,
                            // so changing it moves the spacing and the text position together.
                            val margin = ResourcesUtils.getDimension(activity, R.dimen.lesson_index_margin).toInt()
                            params.leftMargin = margin
                            params.rightMargin = margin
                            title.layoutParams = params
                            title.gravity = Gravity.CENTER
                            title.setPaddingTop(margin)
                            // The plain textSize setter treats this float as scaled pixels.
                            title.textSize = 14.toFloat()
                            title.text = lessonIndexTitle[idx]
                            // Status 2 marks a lesson shown as reached
                            if (status == 2) {
                                title.setBackgroundResource(R.drawable.bg_lesson_index_reached)
                                title.setTextColor(ResourcesUtils.getColor(activity, R.color.lesson_index_text_reached))
                            } else {
                                title.setBackgroundResource(R.drawable.bg_lesson_index_normal)
                                title.setTextColor(ResourcesUtils.getColor(activity, R.color.lesson_index_text_normal))
                            }
                            view.addView(title)
                        }

                    }
                }

            })
    }

    /**
     * Example: a payload with popup true, popuptype 3, a prizepic URL and one button of type 2
     * shows the image layout with a single button. Tapping that button dismisses the popup and
     * calls onClose with close set to true.
     */
    override fun showDialog(activity: Activity, data: JSONObject, onClose: (Param) -> Unit) {
        val pop = data.optBoolean("popup")
        // When popup is false or missing, nothing is displayed and onClose runs at once with the
        // key "pupop" set to false, spelled exactly as written.
        if (!pop) {
            val rst = Param()
            rst.put("pupop", false)
            onClose(rst)
            return
        }

        // The optional report is logged under "wish_gift" before any UI is built, whichever layout
        // follows.
        val report = data.optString("report")
        if (!TextUtils.isEmpty(report)) {
            UMAnalyticsHelper.onEvent("wish_gift", report)
        }

        // Defaults to 0 when absent, which matches no branch of the layout choice below.
        val popuptype = data.optInt("popuptype")
        val title = data.optString("title")
        var text: CharSequence = data.optString("text")
        val texthighlight = data.optString("texthighlight")
        val texthighlightclour = data.optString("texthighlightcolour")
        // Highlighting needs non-empty text that contains the highlight substring, plus a colour
        // that starts with "#". Only the first occurrence is coloured. Example: text "Get 3
        // stars", highlight "3" and colour "#FF0000" colour one character starting at index 4.
        if (!TextUtils.isEmpty(text)) {
            if (text.contains(texthighlight) && !TextUtils.isEmpty(texthighlightclour)) {
                // A colour string without a leading "#" is skipped rather than passed to
                // Color.parseColor.
                if (texthighlightclour.startsWith("#")) {
                    val start = text.indexOf(texthighlight)
                    text = SpanUtils.setColorSpan(
                        start,
                        texthighlight.length,
                        text,
                        Color.parseColor(texthighlightclour)
                    )
                }
            }
        }

        // Parsed once here and read by both button holders below; only the first two entries are
        // ever shown.
        val btns = ArrayList<ClassGiftWeeklyButton>()
        data.optJSONArray("button")?.let { array ->
            if (array.length() > 0) {
                val len = array.length()
                for (idx in 0 until len) {
                    val obj = array.optJSONObject(idx)
                    val type = obj.optInt("type")
                    val buttonTitle = obj.optString("name")
                    // Missing colours fall back to these literal defaults, so Color.parseColor in
                    // the button holders always receives a value for an absent key.
                    val textColor = obj.optString("textcolour", "#FFFFFF")
                    val buttonColor = obj.optString("btncolour", "#32d2ff")
                    val route = obj.optString("jumpurl")
                    val btnreport = obj.optString("report")
                    btns.add(
                        ClassGiftWeeklyButton(
                            type,
                            buttonTitle,
                            textColor,
                            buttonColor,
                            route,
                            btnreport
                        )
                    )
                }
            }
        }
        // Maps popuptype to a builder. Any other value leaves view null, so every chained
        // addViewHolder and show() below is skipped through safe calls, and onClose is not called
        // here.
        val view = when (popuptype) {
            1 -> {
                showLessonProgress(activity, data)
            }
            2 -> {
                showLessonIndex(activity, data)
            }
            3 -> {
                showImage(activity, data)
            }
            4 -> {
                showBubble(activity, title, data)
            }
            else -> null
        }

        // Whichever builder was chosen, its layout must contain view_close, tv_content, btn_first
        // and btn_second, because these holders are attached to all four.
        val dialog = view?.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<View>(R.id.view_close) {
            override fun onGetView(dialog: RendaVelDialog?, view: View) {
                view.setOnClickListener {
                    // Close dismisses, fires the optional "closereport" event, then calls onClose
                    // with an empty Param. That empty result sets it apart from the keyed results
                    // the buttons send.
                    dialog?.dismiss(true)
                    val closereport = data.optString("closereport")
                    if (!TextUtils.isEmpty(closereport)) {
                        UMAnalyticsHelper.onEvent("wish_gift", closereport)
                    }
                    onClose(Param())
                }
            }
        })?.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.tv_content) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Receives the possibly span-coloured text built above; empty text hides the view
                // instead of leaving a blank line.
                if (TextUtils.isEmpty(text)) {
                    view.setVisibility(View.GONE)
                } else {
                    view.text = text
                }
            }

        })
            ?.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.btn_first) {
                override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                    // The first slot uses btns[0] and is hidden when no buttons were parsed.
                    if (btns.size > 0) {
                        val btn = btns[0]
                        view.text = btn.text
                        view.setTextColor(Color.parseColor(btn.textColor))
                        view.background = BitmapUtil.tintDrawable(
                            ResourcesUtils.getDrawable(activity, R.drawable.bg_class_gift_button),
                            Color.parseColor(btn.buttonColor)
                        )
                        view.setOnClickListener {
                            dialog?.dismiss(true)
                            if (!TextUtils.isEmpty(btn.report)) {
                                UMAnalyticsHelper.onEvent("wish_gift", btn.report!!)
                            }
                            // The button type decides the result. Type 1 sends refresh=true and
                            // type 2 sends close=true. Type 3 opens jumpurl and then sends it back
                            // as processed_route. Any other type only dismisses and logs, with no
                            // onClose call.
                            when (btn.type) {
                                1 -> {
                                    val rst = Param()
                                    rst.put("refresh", true)
                                    onClose(rst)
                                }
                                2 -> {
                                    val rst = Param()
                                    rst.put("close", true)
                                    onClose(rst)
                                }
                                3 -> {
                                    // The route is opened before onClose runs, so the caller gets
                                    // processed_route after navigation has been requested.
                                    RouterConstants.openUrl(activity, btn.route, Param())
                                    val rst = Param()
                                    rst.put("processed_route", btn.route)
                                    onClose(rst)
                                }
                            }
                        }
                    } else {
                        view.setVisibility(View.GONE)
                    }
                }

            })?.addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.btn_second) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // The second slot mirrors the first using btns[1] and stays hidden unless at least
                // two buttons were parsed.
                if (btns.size > 1) {
                    val btn = btns[1]
                    view.text = btn.text
                    view.setTextColor(Color.parseColor(btn.textColor))
                    view.background = BitmapUtil.tintDrawable(
                        ResourcesUtils.getDrawable(activity, R.drawable.bg_class_gift_button),
                        Color.parseColor(btn.buttonColor)
                    )
                    view.setOnClickListener {
                        dialog?.dismiss(true)
                        if (!TextUtils.isEmpty(btn.report)) {
                            UMAnalyticsHelper.onEvent("wish_gift", btn.report!!)
                        }

                        when (btn.type) {
                            1 -> {
                                val rst = Param()
                                rst.put("refresh", true)
                                onClose(rst)
                            }
                            2 -> {
                                val rst = Param()
                                rst.put("close", true)
                                onClose(rst)
                            }
                            3 -> {
                                RouterConstants.openUrl(activity, btn.route, Param())
                                val rst = Param()
                                rst.put("processed_route", btn.route)
                                onClose(rst)
                            }
                        }
                    }
                } else {
                    view.setVisibility(View.GONE)
                }
            }

        })


        // show() runs only after every holder has been chained, and it is skipped when no layout
        // matched.
        dialog?.show()

        // Audio does not depend on the layout: it plays whenever the popup flag passed, even if no
        // dialog was built, and is skipped only when "audio" is empty.
        val audio = data.optString("audio")
        if (!TextUtils.isEmpty(audio)) {
            VoicePlayer.getInstance().play(activity, audio)
        }
    }

}
