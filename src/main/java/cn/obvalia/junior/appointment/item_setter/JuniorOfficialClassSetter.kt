/*
 * Binds one official junior class (SingleClass) into the views of an AppointmentViewItemHolder and
 * wires their click handlers. setViews fills the course label, AI entrance, preview or monitor
 * button, teacher avatar, official tag and enter button, then returns the instance, so setListener
 * can be called on the result. Both methods read isLookClass, computed once at construction from
 * the lesson stamp and the clock, so the preview button's text and its click action agree. Clicks
 * lead to cancel, classroom, courseware, AI or profile pages through RouterConstants.openUrl or
 * ARouter, some behind a parent-check dialog, and most report an analytics event.
 */
package cn.obvalia.junior.appointment.item_setter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View

import cn.cydevex.ResourcesUtils
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.item_setter.view_utils.EnterButtonSetter

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.base.appointment.module.SingleClass
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * Most click handlers cast context with "as Activity", so context must be an Activity for those
 * paths to run.
 */
class JuniorOfficialClassSetter(
    private val context: Context,
    private val singleClass: SingleClass,
    private val holder: AppointmentViewItemHolder
) {

    companion object {
        private const val LESSON_ID = "lessonid"
        private const val STAMP = "stamp"
    }

    /**
     * Fixed at construction: the item keeps the same monitor or preview state until a new setter
     * is built, even after the three-minute mark passes.
     */
    private val isLookClass: Boolean = isLookClass()

    /**
     * Opens the classroom with parent flags set. The route result is then added to the same Param,
     * so the logged event carries both the route arguments and the outcome.
     */
    private fun doOpen(activity: Activity, lessonId: Long) {
        val param = Param()

        param.put("lessonId", lessonId)
        param.put("courseType", CourseType.kSingleClass.value())
        param.put("isParent", true)
        param.put("popupHighLight", true)

        val open = RouterConstants.openUrl(
            activity,
            "/classroom/service/classroom/builder",
            param
        )

        param.put("result", open.result)

        TKLog.logEvent("room_enter_click_reserve", param)
    }

    // The lesson has started or starts within the next three minutes
    private fun isLookClass(): Boolean {
        val nowStamp = System.currentTimeMillis()
        // mStamp is in seconds, because it is scaled by 1000 to compare with currentTimeMillis.
        // Example: a stamp of 1,000,000 s gives 1,000,000,000 ms minus 180,000, which is
        // 999,820,000. Any later clock reading returns true, and so does any time after the lesson
        // has ended.
        if (singleClass.mStamp * 1000 - 1000 * 60 * 3 < nowStamp) {
            return true
        }

        return false
    }

    fun setListener() {
        holder.imgCancel?.setOnClickListener {
            UMAnalyticsHelper.reportEvent(
                "TimeTable",
                "我的课表-取消预约点击"
            )

            // The flag defaults to true when never stored, so the parent check is shown unless it
            // has been turned off.
            val canOpenParentDlg =
                AppKeyValueStore.getBoolean("open_parent_check", true)

            val param = Param()
            param.put(STAMP, singleClass.mStamp)
            param.put(LESSON_ID, singleClass.mLessonId)
            // The dialog callback opens the cancel page only for status 0. Any other status leaves
            // the reservation untouched.
            if (canOpenParentDlg && context is Activity) {
                val parentCheckDlg = ParentCheckDlg()
                parentCheckDlg.show(context, true,
                    { status ->
                        if (status == 0) {
                            // The param holds both the stamp and the lesson id for the cancel
                            // route.
                            RouterConstants.openUrl(
                                context as? Activity,
                                "/reserve/cancel/official/kids/:stamp",
                                param
                            )
                        }
                    })
            } else {
                RouterConstants.openUrl(
                    context as Activity,
                    "/reserve/cancel/official/kids/:stamp",
                    param
                )
            }
        }

        holder.textEnter?.setOnClickListener {
            // A lesson id of zero or below makes the click do nothing: no event and no routing.
            if (singleClass.mLessonId > 0) {
                UMAnalyticsHelper.reportEvent(
                    "TimeTable",
                    "我的课表-进入教室按钮点击"
                )
                val param = Param()

                param.put("lessonId", singleClass.mLessonId)
                param.put("courseType", CourseType.kSingleClass.value())

                // This is a separate log param using the key "lessonid" and the route. The route's
                // result is added to it after opening.
                val paramEnter = Param()
                paramEnter.put("lessonid", singleClass.mLessonId)
                paramEnter.put("route", "/classroom/service/classroom/builder")

                val open = RouterConstants.openUrl(
                    context as? Activity,
                    "/classroom/service/classroom/builder",
                    param
                )
                paramEnter.put("result", open.result)
                TKLog.logEvent("room_enter_click_reserve", paramEnter)
            }
        }

        holder.textPreview?.setOnClickListener {
            // In the monitor window, this button opens the classroom like doOpen. Outside it, the
            // button acts as preview. This matches the text that setViews picks from the same
            // flag.
            if (isLookClass) {
                UMAnalyticsHelper.reportEvent(
                    "TimeTable",
                    "我的课表-监课按钮点击"
                )
                val canOpenParentDlg =
                    AppKeyValueStore.getBoolean("open_parent_check", true)
                if (canOpenParentDlg) {
                    val dlg = ParentCheckDlg()
                    dlg.show(
                        context as Activity, true,
                        { status ->
                            if (status == 0) {
                                doOpen(context, singleClass.mLessonId)
                            }
                        })
                    // Returns right after showing the dialog. doOpen then runs only from the
                    // callback, once the check gives status 0.
                    return@setOnClickListener
                } else {
                    doOpen(
                        context as Activity,
                        singleClass.mLessonId
                    )
                }
            } else {
                UMAnalyticsHelper.reportEvent(
                    "TimeTable",
                    "我的课表-预习按钮点击"
                )

                // Evaluation classes only show a toast and never reach the preview routes below.
                if (singleClass.isEvaluation) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.H0)
                    return@setOnClickListener
                }

                // A non-empty word preview URL takes precedence and is opened directly, skipping
                // the courseware page.
                if (!TextUtils.isEmpty(singleClass.getWordPreview())) {
                    RouterConstants.openUrl(context as Activity, singleClass.getWordPreview()!!)
                    return@setOnClickListener
                }

                // Fallback: the courseware viewer, given the lesson, preview, review, courseware
                // and course ids.
                val param = Param()
                param.put("lessonid", singleClass.mLessonId)
                param.put("previewid", singleClass.mPreviewId)
                param.put("reviewid", singleClass.mReviewId)
                param.put("coursewareid", singleClass.mCourseWareId)
                param.put("kid", singleClass.mCourseId)
                RouterConstants.openUrl(
                    context as Activity,
                    "/courseware/view",
                    param
                )
            }
        }

        holder.imgAvatar?.setOnClickListener {
            // AI classes ignore avatar clicks entirely.
            if (!singleClass.isAiClass) {
                UMAnalyticsHelper.reportEvent(
                    "TimeTable",
                    "我的课表-老师信息点击"
                )
                // A null teacher or a missing ProfileService means nothing opens.
                singleClass.getTeacher()?.let {
                    val profileService =
                        ARouter.getInstance()
                            .build("/app_common/service/profile").navigation() as? ProfileService
                    profileService?.openUserProfile(context, it, true)
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setViews(): JuniorOfficialClassSetter {
        LogEx.debug("官方少兒課程：JuniorOfficialClass")

        val teacher = singleClass.getTeacher()

        // Non-review classes get an empty string rather than no assignment, so any earlier text on
        // the label is cleared.
        holder.textCourseLabel?.text =
            if (singleClass.isReviewClass()) context.getString(R.string.y0) else ""


        // The entrance is shown only when aiEntrance is non-empty. Course type 3 selects the Leo
        // text, drawable j and role leo. Otherwise the text is R.string.s0, and thirdPartyAppId
        // chooses between drawable k with role mia and drawable i with role lulu.
        if (!TextUtils.isEmpty(singleClass.aiEntrance)) {
            holder.aiEntrance?.visibility = View.VISIBLE
            holder.aiEntrance?.text =
                if (KidDefinition.getCourseType(singleClass.mCourseId) == 3) {
                    "学伴Leo"
                } else {
                    context.getString(R.string.s0)
                }

            holder.aiEntrance?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (KidDefinition.getCourseType(singleClass.mCourseId) == 3) {
                    R.drawable.j
                } else if (BaseApp.getInstance().thirdPartyAppId == "palfih-global") {
                    R.drawable.k
                } else {
                    R.drawable.i
                }, 0, 0, 0
            )
            // The route opened is the aiEntrance value itself. The non-null assertion relies on
            // the emptiness check above.
            holder.aiEntrance?.setOnClickListener {
                RouterConstants.openUrl(context as Activity,
                    singleClass.aiEntrance!!,
                    Param().apply {
                        put("secid", singleClass.mSectionId)
                        put("lessonid", singleClass.mLessonId)
                        put("kid", singleClass.mCourseId)
                        put("hide_close_button", 1)
                        put("rendavel_fullscreen", 1)
                        put(
                            "role",
                            if (KidDefinition.getCourseType(singleClass.mCourseId) == 3) {
                                "leo"
                            } else if (BaseApp.getInstance().thirdPartyAppId == "palfih-global") {
                                "mia"
                            } else {
                                "lulu"
                            }
                        )
                        put(
                            "scene",
                            KidDefinition.getAiScene(
                                singleClass.mCourseId,
                                false
                            )
                        )
                    })
            }
        } else {
            holder.aiEntrance?.visibility = View.GONE
        }

        // reviewStatus 0 shows preview and hides evaluation, and 1 does the reverse. Any other
        // value leaves both views as they were here.
        if (singleClass.reviewStatus == 0) {
            holder.textPreview?.visibility = View.VISIBLE
            holder.tvEvaluation?.visibility = View.GONE
        } else if (singleClass.reviewStatus == 1) {
            holder.textPreview?.visibility = View.GONE
            holder.tvEvaluation?.visibility = View.VISIBLE
        }

        // This overrides the preview visibility set above. In the monitor window the button is
        // always visible. Otherwise it shows only for reviewStatus 0, so for status 1 or any other
        // value it ends up hidden.
        if (isLookClass) {
            holder.textPreview?.visibility = View.VISIBLE
            holder.textPreview?.text = context.getString(R.string.S)
        } else {
            holder.textPreview?.visibility =
                if (singleClass.reviewStatus == 0) View.VISIBLE else View.GONE

            holder.textPreview?.text = context.getString(R.string.I0)
        }

        // Without a teacher, the placeholder k0 is shown and the name view is hidden. With a
        // teacher, k0 serves as the loading placeholder.
        if (teacher == null) {
            holder.imgAvatar?.setImageResource(R.drawable.k0)
            holder.textUserName?.visibility = View.GONE
        } else {

            ImageLoadUtil.getInstance().displayCircleImage(
                teacher.avatarUrl(),
                holder.imgAvatar, R.drawable.k0
            )

            holder.textUserName?.visibility = View.VISIBLE
            holder.textUserName?.text = teacher.nick
        }

        // An empty course name falls back to R.string.J0.
        holder.textCourseName?.text =
            if (TextUtils.isEmpty(singleClass.getCourseName())) context.getString(
                R.string.J0
            ) else singleClass.getCourseName()

        holder.textLessonTitle?.visibility = View.VISIBLE
        holder.textLessonTitle?.text = singleClass.getTitle()

        holder.textOfficial?.visibility = View.VISIBLE
        holder.textOfficial?.text = context.getString(R.string.K0)
        holder.textOfficial?.setBackgroundResource(R.drawable.O)
        holder.textOfficial?.setTextColor(
            ResourcesUtils.getColor(
                context,
                R.color.R
            )
        )

        // The third argument is true for any non-zero lesson id, including negative ones.
        EnterButtonSetter.setButton(
            context,
            holder.textEnter,
            singleClass.mLessonId != 0L
        )

        holder.imgCancel?.visibility = View.VISIBLE

        // Returning this lets setListener be called on the same instance.
        return this
    }
}
