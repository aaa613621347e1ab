/*
 * Builds one list item for a lesson order and fills it with that order's data. The constructor
 * picks one of six generated layouts and wraps it in a common binding. `setData` then writes the
 * schedule text, title and images, and wires the AI, replay and homework clicks. Every navigation
 * goes through `mContext`. That context must be an `Activity`, or a `FragmentTransactorOwner` for
 * the homework paths. Homework and the replay tip are shown as alternatives, both decided by
 * `showHomework`.
 */
package cn.obvalia.junior.afterclass.order.items

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import cn.cydevex.ResourcesUtils
import cn.wj.android.shadow.ShadowDrawable
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordGlobalBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordPadBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSingaporeBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordSinologyBinding
import cn.obvalia.junior.afterclass.databinding.AfterClassItemAbsenceRecordTrainingBinding
import cn.obvalia.junior.afterclass.order.JuniorOrderItemProvider
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.rendavel.rating.model.OrderType
import com.rendavel.rating.model.VideoStatus
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.TimeUtil
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import java.util.Locale

/**
 * The holder builds its view once in `init`, and `setData` may then be called on it for each order
 * it displays.
 */
class JuniorOrderAbsenceHolder(
    private val mContext: Context,
    parent: ViewGroup,
    private val showInPadMain: Boolean
) :
    JuniorOrderItemProvider {
    /**
     * This wraps whichever generated binding was inflated, and its views are read with `?.`, so a
     * layout may lack any of them and that step is then skipped.
     */
    private val binding: JuniorOrderAbsenceHolderBinding

    init {
        // The pad flag is tested before any style check, so the pad layout wins even when a style
        // flag is also true. The style checks run in order: global, Singapore, sinology, training,
        // then the default layout.
        if (showInPadMain) {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordPadBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.k,
                    parent,
                    false
                )
            )
        } else if (UIStyleController.isGlobalStyle()) {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordGlobalBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.j,
                    parent,
                    false
                )
            )
        } else if (UIStyleController.isSingaporeMathStyle()) {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordSingaporeBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.l,
                    parent,
                    false
                )
            )
        } else if (UIStyleController.isSinologyStyle()) {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordSinologyBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.m,
                    parent,
                    false
                )
            )
        } else if (UIStyleController.isTrainingStyle()) {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordTrainingBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.n,
                    parent,
                    false
                )
            )
        } else {
            binding = JuniorOrderAbsenceHolderBinding(
                DataBindingUtil.inflate<AfterClassItemAbsenceRecordBinding>(
                    LayoutInflater.from(mContext),
                    R.layout.i,
                    parent,
                    false
                )
            )
        }
        // Storing the holder as the root view's tag lets code that has only the view get back to
        // this holder.
        binding.root.tag = this
        val absenceCourseContainer = binding.absenceCourseContainer
        // The shadow is applied only when the inflated layout has this container.
        absenceCourseContainer?.apply {
            // The offset is 10dp. The radius is 20dp for global or Singapore style and 12dp
            // otherwise, both converted to pixels for this context.
            val shadowBuilder = ShadowDrawable.Builder(this)
                .setColor(ResourcesUtils.getColor(mContext, R.color.w))
                .setShadowColor(ResourcesUtils.getColor(mContext, R.color.j))
                .setOffsetY(AutoSizeUtils.dp2px(mContext, 10.0f))
                .setShadowRadius(
                    AutoSizeUtils.dp2px(
                        mContext,
                        if (UIStyleController.isGlobalStyle() || UIStyleController.isSingaporeMathStyle()) 20.0f else 12.0f
                    )
                )
            shadowBuilder.apply()
        }
    }

    private fun handleHomework(order: JuniorOrder) {
        // Nothing opens when there is neither a route nor a positive `exerciseId`.
        if (TextUtils.isEmpty(order.homeworkRoute) && order.exerciseId <= 0) {
            return
        }

        // A positive `exerciseId` takes precedence over the route. For example, an `exerciseId` of
        // 5 plus a non-empty route opens the classroom page, not the route.
        if (order.exerciseId > 0) {
            openNewHomeworkPage(order)
        } else {
            openRoute(order.homeworkRoute, Param())
        }
    }

    private fun openNewHomeworkPage(order: JuniorOrder?) {
        order ?: return
        // The lesson and exercise ids are passed with fixed `position` and `classroomType` values
        // of 3.
        val param = Param()
        param.put("lessonId", order.lessonId)
        param.put("homeworkId", order.exerciseId)
        param.put("position", 3)
        param.put("classroomType", 3)
        openRoute("/classroom/service/open/classroom", param)
    }

    /**
     * A `FragmentTransactorOwner` context opens the route through its transactor, and the result
     * is wrapped with an empty `JSONObject`. Any other context is cast to `Activity`, and that
     * cast throws if the context is not one.
     */
    private fun openRoute(route: String, param: Param): RouteResult {
        (mContext as? FragmentTransactorOwner)?.fragmentTransactor?.also {
            return RouteResult(it.transactActivity(route, param), JSONObject())
        }

        return RouterConstants.openUrl(mContext as Activity, route, param)
    }

    override val itemView: View
        get() = binding.root

    override fun setData(
        order: JuniorOrder,
        checkShareAwardShown: Boolean,
        showShareStarCoinCount: Boolean,
        buttonText: String?,
        starCountShareStudyDiary: Int,
        abTestConfig: String
    ) {
        // The returned pattern is filled with a single argument: the weekday name, a space, then
        // `HH:mm` time. The level name and a space go in front. If the pattern is empty, the
        // previous text on this view is left unchanged.
        val format = ScheduleTimeUtils.formatScheduleDate(order.startTime)
        if (!TextUtils.isEmpty(format)) {
            binding.tvViceCourseRecordTime?.text =
                String.format(
                    Locale.getDefault(),
                    "%s %s", order.levelName, String.format(
                        format,
                        ScheduleTimeUtils.getWeekdayName(mContext, order.startTime) +
                                " " + TimeUtil.formatTime(order.startTime, "HH:mm")
                    )
                )
        }

        binding.tvCourseTitle?.text = order.coursetitle

        binding.aiEntrance?.let {
            // Visibility follows whether `aiEntrance` is present, but the click listener is
            // attached either way.
            it.visibility = if (order.aiEntrance.isNullOrEmpty()) View.GONE else View.VISIBLE

            it.setOnClickListener {
                val params = Param().apply {
                    put("secid", order.sectionId)
                    put("lessonid", order.lessonId)
                    put("kid", order.courseId)
                    put("hide_close_button", 1)
                    put("rendavel_fullscreen", 1)
                    put(
                        "role", when {
                            KidDefinition.getCourseType(order.courseId) == 3 -> {
                                "leo"
                            }
                            BaseApp.getInstance().thirdPartyAppId == "palfih-global" -> {
                                "mia"
                            }
                            else -> {
                                "lulu"
                            }
                        }
                    )
                    put("scene", KidDefinition.getAiScene(order.courseId, false))
                }

                // This opens `aiEntrance` directly through `RouterConstants` with an `Activity`
                // cast, not through `openRoute`.
                RouterConstants.openUrl(mContext as Activity, order.aiEntrance, params)
            }
        }

        // The buttons container is visible only when `showHomework` is true, and only then is the
        // homework label filled.
        binding.llButtonsContainer?.let { container ->
            var visi = View.GONE
            if (showHomework(order)) {
                visi = View.VISIBLE
                showHomeworkText(binding.tvHomework, order)
            }
            container.visibility = visi
        }

        // The replay tip takes the opposite visibility, so either the homework buttons or the tip
        // shows, never both.
        binding.tvViceCourseRecordTips?.visibility =
            if (showHomework(order)) View.GONE else View.VISIBLE

        // Clicks on the review container are forwarded to the tip, so both share one replay
        // handler. If the layout has no tip view, the click does nothing.
        binding.llReviewContainer?.setOnClickListener {
            binding.tvViceCourseRecordTips?.run {
                performClick()
            }
        }
        binding.tvViceCourseRecordTips?.setOnClickListener {
            // Playback opens only when the video status is success. Any other status shows a long
            // toast instead.
            if (order.videoStatus == VideoStatus.kSuccess) {
                val param = Param().apply {
                    put("lessonId", order.lessonId)
                    put("roomId", order.roomId)
                    put("orderId", order.orderId)
                    put("playback", true)
                    put("classroomVersion", order.classType)
                    put("rtcVersion", order.rtcVersion)
                    put("courseName", order.courseName)
                    put("peerAvatar", order.teacher?.avatarUrl() ?: "")
                    // A `classType` of 1 maps to classroom type 1, and every other value maps to
                    // 0.
                    put("classroomType", if (order.classType != 1) 0 else 1)
                }
                RouterConstants.openUrl(mContext as Activity, "/classroom/service/open/classroom", param)
            } else {
                RendavelToastUtils.showLENGTH_LONG(R.string.s0)
            }
        }


        // A tap calls `handleHomework`, which chooses between the exercise page and the homework
        // route.
        binding.tvHomework?.setOnClickListener {
            handleHomework(order)
        }

        // The course picture is shown with corners rounded by the `R.dimen.d` size, in pixels.
        binding.ivCoursePicture?.let {
            ImageLoadUtil.getInstance()
                .displayRoundedBitmap(
                    order.courseWareUrl,
                    it,
                    ResourcesUtils.getDimension(mContext, R.dimen.d).toInt()
                )
        }

        // The avatar is shown as a circle and uses `R.drawable.L` when the teacher or the URL is
        // missing.
        binding.teacherAvatar?.let {
            ImageLoadUtil.getInstance().displayCircleImage(order.teacher?.avatarUrl(), it, R.drawable.L)
        }
    }

    /**
     * Test lessons never show homework, whatever their homework type. Other orders show it for any
     * nonzero `homeworktype`.
     */
    private fun showHomework(order: JuniorOrder): Boolean {
        if (order.orderType == OrderType.kTestLesson) {
            return false
        }

        return order.homeworktype != 0
    }

    private fun showHomeworkText(tvHomework: TextView?, order: JuniorOrder) {
        if (tvHomework == null) {
            return
        }

        // There are three cases: type 0 gets a single string; a finished homework gets the
        // two-line pattern with no color; an unfinished one gets a colored span.
        val text =
            if (order.homeworktype == 0)
                mContext.getString(R.string.r)
            else if (order.isHomeworkFinished) {
                String.format(
                    HOMEWORK_STATE,
                    mContext.getString(R.string.m),
                    mContext.getString(R.string.p)
                )
            } else {
                val str1 = mContext.getString(R.string.t)
                // Type 3 uses a different first line, and the second line is always `str1` in
                // parentheses.
                var str = String.format(
                    HOMEWORK_STATE,
                    mContext.getString(if (order.homeworktype == 3) R.string.u else R.string.m),
                    str1
                )
                // The span starts one character before `str1` and is passed `str1.length + 2`, so
                // the parentheses are included. For example, first line "A" and `str1` "BC" give
                // "A\n(BC)", where `indexOf` is 3, so the start is 2 and the count is 4, which
                // covers "(BC)".
                SpanUtils.setColorSpan(
                    str.indexOf(str1, 0, false) - 1,
                    str1.length + 2,
                    str,
                    mContext.getColor(R.color.m)
                )
            }
        tvHomework.text = text
    }

    companion object {
        /**
         * The first value fills the first line and the second is wrapped in parentheses on the
         * next line, a layout that the span arithmetic above relies on.
         */
        private const val HOMEWORK_STATE = "%s\n(%s)"
    }

}
