/*
 * Builds a modal growth-diary dialog that binds one summary order and its share settings onto the
 * layout's views, then routes taps to sharing, class playback or a lesson report. The constructor
 * registers one view holder per view id; each holder fills in its view in onGetView and attaches
 * click handlers that capture the nullable order, the share tips and a single StudyDiaryShareUtil
 * instance. The share holder writes the reward coin count into that util, and the end of init
 * hands it the order, so share() reads state set up by both. Every dismissing tap calls
 * dismiss(false) together with the caller's dismissListener.
 */
package cn.obvalia.junior.afterclass.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.studydiary.StudyDiaryShareInfo
import cn.obvalia.junior.afterclass.utils.StudyDiaryShareUtil
import com.rendavel.rating.model.VideoStatus
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.widgets.CornerImageView
import com.obvalia.utils.Util
import java.util.Locale

/**
 * 成长日记
 */
class StudyDiaryShareDlg(
    activity: Activity, studyDiaryShareInfo: StudyDiaryShareInfo?,
    dismissListener: () -> Unit
) :
    RendaVelDialog(activity, R.layout.N) {

    /**
     * Analytics labels shared by the report-link click handler, and the fallback titles for the
     * share text when the server sends none.
     */
    companion object {
        private const val UMENT_TAG_CLICK_CLASS_REPORT =
            "成长日记弹框查看课程报告按钮点击"
        private const val UMENT_TAG_CLICK_CLASS_REPORT_SHOW =
            "课程报告页面展现"
        private const val SHARE_DIARY_TITLE = "分享成长日记"
        private const val SHARE_ASSESSMENT_TITLE = "分享测评报告"
    }

    /**
     * Back and outside taps are both disabled, so the dialog closes only through the click
     * handlers below, each of which calls dismiss(false) and dismissListener.
     */
    init {
        setCancelAble(false)
        setCancelableOutSide(false)
        setWindowBackgroundP(0.6f)
        // The event label comes from remote config under this key, with the literal as its default
        // when the key is absent.
        val uMRegisterOrMain = Util.getConfigString(
            "third_party_analytics_name",
            "少儿app首页_首页弹窗弹出成长日记"
        )
        UMAnalyticsHelper.reportEvent(
            activity, false,
            1, uMRegisterOrMain,
            "1.2_Homepage_page.2_Default_area.2_A3370051_ele"
        )
        val order = studyDiaryShareInfo?.order
        val classShareTips = studyDiaryShareInfo?.classShareTips
        // One util instance is shared by the share holder and the final setOrder call, so the
        // reward count and the order set on it are the ones share() later sees.
        val studyDiaryShareUtil = StudyDiaryShareUtil(activity, null, "Home_Kid_Page")
        studyDiaryShareUtil.showCopyMessageDialog = false
        // Share text holder: starts the pulsing animation, builds the label with an optional coin
        // icon, and wires the tap to share().
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.u2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                initShareAnimator(view)
                // A null info object or a null or empty alert text falls back to one of the fixed
                // titles; the util decides whether the assessment-report wording is used.
                var title = studyDiaryShareInfo?.firstpagealerttext ?: ""
                if (TextUtils.isEmpty(title)) {
                    title = if (studyDiaryShareUtil.needShareAssessmentReport()) {
                        SHARE_ASSESSMENT_TITLE
                    } else {
                        SHARE_DIARY_TITLE
                    }
                }
                if (studyDiaryShareInfo != null && studyDiaryShareInfo.needShare) {
                    // With a reward of 600 and the default diary title, this yields "分享成长日记 {ICON}
                    // +600"; the placeholder is then replaced by an image span.
                    val str = String.format(
                        Locale.getDefault(),
                        "%s %s +%d", title, "{ICON}", studyDiaryShareInfo.shouldrewardcoin
                    )
                    // The span covers index to index + 6 because "{ICON}" is six characters long;
                    // in the example above that is 7 to 13.
                    val index = str.indexOf("{ICON}")
                    view.text = SpanUtils.setImageSpan(
                        activity,
                        str, index, index + 6,
                        R.drawable.b0
                    )
                    // This receives the reward coin count shown on the button.
                    studyDiaryShareUtil.starCountShareStudyDiary = studyDiaryShareInfo.shouldrewardcoin
                    studyDiaryShareUtil.showShareStarCoinCount = studyDiaryShareInfo.needShare
                } else {
                    view.text = title
                }
                // Sharing runs before the dialog is dismissed, so the util still has its activity
                // context when share() starts.
                view.setOnClickListener {
                    studyDiaryShareUtil.share()
                    dismissListener()
                    dismiss(false)
                    UMAnalyticsHelper.reportEvent(
                        activity, false, 2,
                        Util.getConfigString(
                            "third_party_analytics_name",
                            "少儿app首页_首页成长日记+600的点击"
                        ),
                        "1.2_Homepage_page.2_Default_area.2_A3370052_ele"
                    )
                }
            }
        })
        // Close holder: the only handler that dismisses without starting another action besides
        // logging the close event.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.g0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setOnClickListener {
                    this@StudyDiaryShareDlg.dismiss(false)
                    dismissListener()
                    UMAnalyticsHelper.onEvent(
                        activity, "Home_Kid_Page",
                        "首页分享弹框关闭"
                    )
                }
            }
        })
        // Playback holder: the view shows only when there is an order with a non-empty merged
        // video URL and a successful video status.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.K) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.visibility = if (order != null && !TextUtils.isEmpty(order.mergeVideoUrl) && order.videoStatus == VideoStatus.kSuccess) View.VISIBLE else View.GONE
                view.setOnClickListener {
                    UMAnalyticsHelper.reportEvent(
                        activity, false, 2,
                        Util.getConfigString(
                            "third_party_analytics_name",
                            "少儿app首页_首页弹窗点击精彩瞬间"
                        ),
                        "1.2_Homepage_page.2_Default_area.2_A3370053_ele"
                    )
                    this@StudyDiaryShareDlg.dismiss(false)
                    dismissListener()
                    // Playback is opened only for a real order; with a null order the tap still
                    // dismisses the dialog and logs the event.
                    if (order != null) {
                        val param = Param()
                        param.put("lessonId", order.lessonId)
                        param.put("roomId", order.roomId)
                        param.put("orderId", order.orderId)
                        param.put("classroomVersion", order.classType)
                        param.put("rtcVersion", order.rtcVersion)
                        param.put("playback", true)
                        param.put("popupHighLight", true)
                        param.put("courseName", order.courseName)
                        // A missing teacher sends an empty avatar string rather than omitting the
                        // key.
                        param.put("peerAvatar", order.teacher?.avatarUrl() ?: "")
                        // Only classType 1 maps to classroomType 1; any other value, including 0,
                        // sends 0.
                        param.put("classroomType", if (order.classType == 1) 1 else 0)
                        RouterConstants.openUrl(
                            activity,
                            "/classroom/service/open/classroom",
                            param
                        )
                    }
                }
            }
        })
        // The courseware image gets the same corner radius, read from a dimension resource, on all
        // four corners; a null order passes a null URL to the loader.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<CornerImageView>(R.id.J) {
            override fun onGetView(dialog: RendaVelDialog?, view: CornerImageView) {
                val margin = ResourcesUtils.getDimension(
                    activity,
                    R.dimen.y
                ).toInt()
                view.setRadius(margin, margin, margin, margin)
                ImageLoadUtil.getInstance().displayImage(order?.courseWareUrl, view)
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<ImageView>(R.id.i0) {
            override fun onGetView(dialog: RendaVelDialog?, view: ImageView) {
                view.setImageResource(R.drawable.u)
            }
        })
        // Report link holder: visible only when both the report text and its route are non-empty,
        // otherwise it is GONE.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.Q1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
               if (!studyDiaryShareInfo?.lessonreporttext.isNullOrEmpty()){
                   if (!studyDiaryShareInfo?.lessonreportroute.isNullOrEmpty()){
                       view.visibility = View.VISIBLE
                       view.text = studyDiaryShareInfo?.lessonreporttext
                   }else{
                       view.visibility = View.GONE
                   }
               }else{
                   view.visibility = View.GONE
               }
                view.setOnClickListener {
                    // The route is checked again inside the handler because the listener is
                    // attached even when the view is hidden; the non-null assertion below relies
                    // on this check.
                    if (!studyDiaryShareInfo?.lessonreportroute.isNullOrEmpty()){
                        UMAnalyticsHelper.onEvent(
                                activity, "Popup_Click_Growthreport_Check_0",
                                UMENT_TAG_CLICK_CLASS_REPORT
                        )
                        UMAnalyticsHelper.onEvent(
                                activity, "afterclass_growthdiary_from_growthreport",
                                UMENT_TAG_CLICK_CLASS_REPORT_SHOW
                        )
                        RouterConstants.openUrl(activity,studyDiaryShareInfo?.lessonreportroute!!, Param())
                    }
                }
            }
        })
        // Share tips holder: when tips are present, their HTML from getSpanString is rendered, and
        // the container found by id is shown and then faded out by initShareTip.
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.v2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                if (classShareTips != null) {
                    view.text = (Html.fromHtml(
                        StudyDiaryShareInviteDlg.getSpanString(
                            classShareTips.extra,
                            classShareTips.color,
                            "#54607E", "#FFA144"
                        )
                    ))
                    val layout = dialog?.findViewById(R.id.C0) as LinearLayout?
                    layout?.let {
                        initShareTip(layout)
                    }
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.L2) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // With learnDays 12, total is "坚持学习第12天"; the number starts at index 5 and its 2
                // characters are coloured. A null order gives the text "null", which is coloured
                // the same way.
                val learnDays = "${order?.learnDays}"
                val total = "坚持学习第${learnDays}天"
                val learnDayStart = total.indexOf(learnDays)
                view.text = (
                    SpanUtils.setColorSpan(
                        learnDayStart,
                        learnDays.length, total,
                        ResourcesUtils.getColor(
                            activity, R.color.m
                        )
                    )
                )
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<LinearLayout>(R.id.O0) {
            override fun onGetView(dialog: RendaVelDialog?, view: LinearLayout) {
                // The row and the status view are shown together only for more than zero student
                // talk times; a null order or a null count is treated as 0 and hides both.
                val rLStatus = dialog?.findViewById(R.id.w3) as View?
                if ((order?.studentTalkTimes ?: 0) <= 0) {
                    view.visibility = View.GONE
                    rLStatus?.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    rLStatus?.visibility = View.VISIBLE
                }
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.C1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // For 8 times the text is "8次"; the span starts at length - 1 = 1 and resizes only
                // the one-character unit.
                val studentTalkTimes = "${order?.studentTalkTimes}次"
                view.text = (
                    SpanUtils.setSizeSpan(
                        studentTalkTimes.length - 1,
                        1,
                        studentTalkTimes,
                        ResourcesUtils.getDimension(
                            activity,
                            R.dimen.A
                        ).toInt()
                    )
                )
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.J1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // For 25 minutes the text is "25分钟"; the span starts at length - 2 = 2 and resizes
                // the two-character unit.
                val lessonDuration = "${order?.lessonDuration}分钟"
                view.text = (
                    SpanUtils.setSizeSpan(
                        lessonDuration.length - 2,
                        2,
                        lessonDuration,
                        ResourcesUtils.getDimension(
                            activity,
                            R.dimen.A
                        ).toInt()
                    )
                )
            }
        })
        addViewHolder(object : RendaVelDialog.Companion.ViewHolder<TextView>(R.id.I1) {
            override fun onGetView(dialog: RendaVelDialog?, view: TextView) {
                // Grades with a suffix, such as "A+" or "B+", get their last character resized;
                // single-letter grades "A" and "B" are shown as plain text.
                val starCount = parseStarCount(order?.starCount ?: 0)
                view.text = if (starCount.length > 1)
                    SpanUtils.setSizeSpan(
                        starCount.length - 1,
                        1,
                        starCount,
                        ResourcesUtils.getDimension(
                            activity,
                            R.dimen.A
                        ).toInt()
                    )
                else
                    starCount
            }
        })
        // The order is handed to the util only when it exists; the util otherwise keeps whatever
        // order it held.
        if (order != null) {
            studyDiaryShareUtil.setOrder(order)
        }
    }

    /**
     * 初始化分享动画_闪烁
     */
    private fun initShareAnimator(textShare: TextView) {
        // Scales the share text from 1.0 to 1.1 and back on both axes over 800 ms. Both animators
        // repeat indefinitely and play together, so the view pulses evenly.
        val animatorSet = AnimatorSet()
        val animators = ArrayList<Animator>()
        val animatorScaleX =
            ObjectAnimator.ofFloat(textShare, "scaleX", 1.0f, 1.1f, 1.0f)
        animatorScaleX.duration = 800
        animatorScaleX.repeatCount = ValueAnimator.INFINITE
        animatorScaleX.interpolator = LinearInterpolator()
        animators.add(animatorScaleX)

        val animatorScaleY =
            ObjectAnimator.ofFloat(textShare, "scaleY", 1.0f, 1.1f, 1.0f)
        animatorScaleY.duration = 800
        animatorScaleY.repeatCount = ValueAnimator.INFINITE
        animatorScaleY.interpolator = LinearInterpolator()
        animators.add(animatorScaleY)

        animatorSet.playTogether(animators)
        animatorSet.start()
    }

    /**
     * Makes the container visible, then after 3000 ms fades its alpha from 1 to 0 over 1000 ms,
     * once. The view stays VISIBLE but is fully transparent afterwards.
     */
    fun initShareTip(linearShareAwardContainer: View) {
        linearShareAwardContainer.visibility = View.VISIBLE
        linearShareAwardContainer.postDelayed({
            val animatorAlpha = ObjectAnimator.ofFloat(linearShareAwardContainer, "alpha", 1.0f, 0.0f)
            animatorAlpha.duration = 1000
            animatorAlpha.interpolator = LinearInterpolator()
            animatorAlpha.repeatCount = 0
            animatorAlpha.start()
        }, 3000)
    }

    /**
     * Maps a star count to a grade label: 2 gives B+, 3 gives A-, 4 gives A and 5 gives A+. Any
     * other value, including 0, 1, negatives or counts above 5, gives B.
     */
    private fun parseStarCount(starCount: Int): String {
        return when (starCount) {
            2 -> "B+"
            3 -> "A-"
            4 -> "A"
            5 -> "A+"
            else -> "B"
        }
    }
}
