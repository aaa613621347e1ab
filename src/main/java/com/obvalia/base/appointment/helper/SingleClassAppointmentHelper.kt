/*
 * Runs the booking flow that starts when a user taps one slot in a teacher's timetable, from the
 * first dialog to the success prompt. A tap on one's own slot only shows a notice. Other taps may
 * pass a parent check and then a full-slot prompt, and end in one of two booking paths chosen by
 * courseType. For single-class courses, AppointmentSingleClassResult receives the booking result,
 * then chains a renewal check, a one-week-later fixed-slot check and a final dialog. Two mutable
 * fields carry state across taps: the parent-check flag and the word-lesson id, which must be set
 * before the action runs to take effect.
 */
package com.obvalia.base.appointment.helper

import android.app.Activity
import android.text.TextUtils
import androidx.constraintlayout.widget.ConstraintLayout
import cn.cydevex.ResourcesUtils
import cn.cydevex.ui.widget.XCProgressHUD
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.dialog.AppointmentAlertDialog
import com.obvalia.base.appointment.dialog.AppointmentAlertStatus
import com.obvalia.base.appointment.dialog.AppointmentAlertView
import com.obvalia.base.appointment.dialog.AppointmentGuideAddStudyPlanDlg
import com.obvalia.base.appointment.dialog.AppontmentApproachConfirmDlg
import com.obvalia.base.appointment.dialog.MakeAppointmentDlg
import com.obvalia.base.appointment.dialog.RemindRenewDialog
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.base.appointment.module.ReserveType
import com.obvalia.base.appointment.module.Schedule
import com.obvalia.base.appointment.operation.MakeAppointmentOperation
import com.obvalia.base.appointment.operation.ScheduleTableOperation
import com.obvalia.base.appointment.utils.AppointmentOfficialCheck
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.service.ProfileService
import com.obvalia.baselogic.utils.UrlUtils
import com.obvalia.course.base.Course
import com.obvalia.course.detail.CourseDetailOption
import com.obvalia.course.detail.single.oridinary.CourseDetailActivity
import com.obvalia.course.operation.CourseOperation
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.Channel
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.Util
import com.obvalia.utils.bitmap.BitmapUtil
import com.obvalia.utils.dialog.SDAlertDlg
import com.obvalia.utils.storage.AppKeyValueStore
import de.greenrobot.event.EventBus
import java.util.Locale
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * dateString is prefixed to each schedule's timeText wherever a slot time is shown.
 * alertBeforeHours sets the approach-warning window, and 0 turns that warning off. An empty or
 * null referUrl is replaced by a fixed label in analytics reports.
 */
class SingleClassAppointmentHelper(

    val context: Activity,

    val fragmentTransactor: FragmentTransactor?,
    val teacherInfo: MemberInfo?,
    val courseId: Long,
    val k12Grade: Int,
    val courseType: CourseType?,
    val dateString: String,

    private val alertBeforeHours: Int,
    val referUrl: String?) {

    /**
     * Stays 0 unless setWordLessonId is called. Any value above 0 skips the approach warning and
     * selects the plain booking text. It is also passed through to appointClass.
     */
    private var wordLessonIdForAntiForgot = 0L

    /**
     * Becomes true only when the parent check reports type 0. After that, later taps on the same
     * helper instance skip the check for as long as the instance lives.
     */
    private var hasParentDlgPassed = false

    fun getAlertBeforeHours(): Int {
        return alertBeforeHours
    }

    /**
     * Returns the helper so it can be chained right after construction. It must be called before
     * singleClassAppointmentAction to affect that booking.
     */
    fun setWordLessonId(wordLessonId: Long): SingleClassAppointmentHelper {
        this.wordLessonIdForAntiForgot = wordLessonId
        return this
    }

    fun singleClassAppointmentAction(schedule: Schedule) {
        // Comparing the slot owner's uid with the logged-in uid decides whether the user tapped
        // their own timetable. That case only shows a notice and never books.
        if (schedule.ownerUid == AccountImpl.getImpl().uid) { //自己是自己的老师
            if (BaseApp.isStandardRelease()) {
                // The same formatted string is built three times, once for the text and twice for
                // the offsets. Those copies must match so the image replaces exactly the "{ICON}"
                // placeholder.
                val builder = SpanUtils.setImageSpan(context,
                    context.getString(R.string.X, "{ICON}"),
                    context.getString(R.string.X, "{ICON}").indexOf("{ICON}"),
                    context.getString(R.string.X, "{ICON}").indexOf("{ICON}") + "{ICON}".length,
                    R.mipmap.a
                )

                AppointmentAlertDialog(context,
                    context.getString(R.string.Y),
                    context.getString(R.string.V),
                    builder,
                    teacherInfo?.avatarUrl(), dateString + schedule.timeText,
                    null, null, context.getString(R.string.L), { status, view ->
                        if (status == AppointmentAlertView.kContentView) {
                            view.setTextColor(ResourcesUtils.getColor(context, R.color.c))
                            view.textSize = 16F
                            (view.layoutParams as ConstraintLayout.LayoutParams).topMargin = AutoSizeUtils.dp2px(context, 20F)
                        } else if (status == AppointmentAlertView.kTipsView) {
                            view.setTextColor(ResourcesUtils.getColor(context, R.color.e))
                        }
                    }).show()
            } else {
                SDAlertDlg.showDlg(
                    SpanUtils.setImageSpan(context,
                        context.getString(R.string.W, "\"...\""),
                        context.getString(R.string.W, "\"...\"").indexOf("\"...\""),
                        context.getString(R.string.W, "\"...\"").indexOf("\"...\"") + "\"...\"".length,
                        R.drawable.a
                    ), context, null)
                    .setCancelable(false)
                    .setConfirmColor(R.color.o)
                    .setConfirmText(context.getString(R.string.L))
            }
        } else {
            // If the key was never stored, it defaults to true, so the parent check is on by
            // default.
            val enableParentCheck = AppKeyValueStore.getBoolean("open_parent_check", true)

            // The parent dialog appears only when all three conditions hold. Otherwise the
            // schedule dialog opens at once.
            if (BaseApp.isStandardRelease() && enableParentCheck && !hasParentDlgPassed) {
                // Any type other than 0 leaves the flag false and opens nothing, so the user can
                // retry on the next tap.
                ParentCheckDlg().show(context, true) { type ->
                    if (0 == type) {
                        hasParentDlgPassed = true
                        showScheduleDialog(schedule)
                    }
                }
            } else {
                showScheduleDialog(schedule)
            }

            // This report is sent on every tap of someone else's slot, even while the parent
            // dialog is still open or if it is dismissed.
            reportAction("1.2_A670015_page.2_Default_area.2_A2920013_ele",
                "教师单次预约课表页(限来源)_单次预约时间点击", schedule.teacherId, "")
        }
    }

    private fun showScheduleDialog(schedule: Schedule) {
        // For a full slot nothing is booked. Only the cancel button of this alert does anything,
        // and the confirm button just closes it.
        if (schedule.isFull) { //已满不可预约
            SimpleAlert.Builder(context).setTitle(context.getString(R.string.s0))
                .setMessage(context.getString(R.string.p0, schedule.timeText))
                .setConfirmText(context.getString(R.string.r0))
                .setCancelText(context.getString(R.string.q0))
                .setOnSimpleAlert { status ->
                    if (status == SimpleAlert.SimpleAlertStatus.kCancel) {
                        // Course and official classes open the course detail screen. Every other
                        // reserve type opens the teacher's profile instead.
                        if (schedule.reserveType == ReserveType.kCourseClass || schedule.reserveType == ReserveType.kOfficialClass) {
                            CourseOperation.getCourseType(context, schedule.courseId,
                                object : CourseOperation.OnGetCourseType {
                                    // If the course type lookup fails, its message is ignored and
                                    // nothing opens.
                                    override fun onGetCourseType(msg: String) {

                                    }

                                    override fun onGetCourseType(type: CourseType) {
                                        val channel = CourseDetailOption()
                                        channel.channel = Channel.kPurchased

                                        CourseDetailActivity.start(
                                            context, Course(schedule.courseId, type), channel)
                                    }
                                })
                        } else { //跳转老师详情
                            // The object found by this route is cast directly to ProfileService,
                            // so the route must resolve to that type.
                            ARouter.getInstance().build("/app_common/service/profile")
                                .navigation().let {
                                    val profileService = it as ProfileService
                                    profileService.openProfile(context, schedule.teacher)
                                }
                        }
                    }
                }.show()
        } else {
            UMAnalyticsHelper.onEvent(context, "reserve_teacher", "点击时间段")
            // Only single-class courses go through the official-appointment check. Every other
            // type books right away through checkMargin.
            if (courseType == CourseType.kSingleClass) {
                AppointmentOfficialCheck.checkOfficialAppointment(context,
                    courseId,
                    teacherInfo?.uid() ?: 0L,
                    true) { result, url ->
                    if (!result) {
                        // When the check fails, the callback must supply a url, because the
                        // non-null assertion throws otherwise.
                        RouterConstants.openUrl(context, url!!, Param())
                    } else {
                        appointmentSingleClassAlert(schedule, AppointmentSingleClassResult(context, schedule))
                    }
                }
            } else {
                // This path marks the slot booked as kOrdinary and shows a toast. It does not run
                // the renewal check, the fixed-slot check or the success dialog.
                MakeAppointmentOperation.checkMargin(context, schedule, courseId) {
                    val result = it.result

                    if (result.success) {
                        notifyAppointmentSuccess(schedule, ReserveType.kOrdinary)

                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.a0))
                    } else {
                        RendavelToastUtils.showLENGTH_SHORT(result.errorMsg())
                    }
                }
            }
        }
    }

    /**
     * 预约体验课/单次课弹框
     */
    private fun appointmentSingleClassAlert(schedule: Schedule,
                                            classAppointment: MakeAppointmentOperation.OnAppointOfficialClass) {
        // Standard release first passes through approachTimeAlert. The other build confirms
        // straight away through MakeAppointmentDlg.
        if (BaseApp.isStandardRelease()) {
            approachTimeAlert(schedule) {
                val titleString = context.getString(R.string.H)
                val contentString: CharSequence
                // Word-lesson and K12 bookings get plain text. All other bookings get a sentence
                // with one part highlighted.
                if (wordLessonIdForAntiForgot > 0 || KidDefinition.isK12Course(courseId)) {
                    contentString = context.getString(R.string.J)
                } else {
                    val highlightString = context.getString(R.string.K)
                    val string = context.getString(R.string.I, highlightString)
                    // The span starts at the highlight's first occurrence inside the formatted
                    // string and covers its length.
                    contentString = SpanUtils.setColorSpan(string.indexOf(highlightString),
                        highlightString.length, string,
                        ResourcesUtils.getColor(context, R.color.b))
                }

                AppointmentAlertDialog(context, titleString, null, contentString,
                    teacherInfo?.avatarUrl(), dateString + schedule.timeText,
                    null, context.getString(R.string.z), context.getString(R.string.E), null
                ) { alertStatus ->
                    if (alertStatus == AppointmentAlertStatus.kRight) { // 去预约
                        XCProgressHUD.show(context)

                        MakeAppointmentOperation.appointClass(
                            schedule, courseId, wordLessonIdForAntiForgot, k12Grade, context, classAppointment)
                    }
                }.show()
            }
        } else {
            //添加个温馨提示
            val temp = context.getString(R.string.c0, dateString + schedule.timeText) + " \n " + context.getString(R.string.g)
            // indexOf finds the first copy of this text. Since it was appended after the time, the
            // colour lands on the tip unless the earlier text already contains it.
            val highColorString = context.getString(R.string.g)
            val contentString = SpanUtils.setColorSpan(temp.indexOf(highColorString), highColorString.length,
                temp, ResourcesUtils.getColor(context, R.color.p))

            // The outer label lets a cancel return from the lambda alone, without booking.
            MakeAppointmentDlg.showDlg(contentString, context, R.color.o,
                R.color.v
            ) outer@{ confirmed, _ ->
                if (!confirmed) return@outer //如果是取消按钮, 就不处理

                XCProgressHUD.show(context)

                MakeAppointmentOperation.appointClass(
                    schedule, courseId, wordLessonIdForAntiForgot, k12Grade, context, classAppointment)
            }
        }
    }

    /**
     * 距开课时间较近时先弹出确认框
     */
    private fun approachTimeAlert(schedule: Schedule, waitingFunc: () -> Unit) {
        // The callback runs at once for word lessons and K12 courses. Otherwise it runs at once
        // unless the slot begins within the warning window, and in that case it runs only after
        // the user confirms.
        if (wordLessonIdForAntiForgot > 0) {
            waitingFunc()
        } else if (!KidDefinition.isK12Course(courseId)) {
            if (alertBeforeHours != 0) {
                // Times are in seconds. For example, with alertBeforeHours = 2 the limit is 7260
                // s, so a slot 7200 s away shows the dialog and a slot 10800 s away does not.
                if (schedule.beginTime - System.currentTimeMillis() / 1000 < alertBeforeHours * 3600 + 60) {
                    AppontmentApproachConfirmDlg().show(context,
                        teacherInfo, dateString + schedule.timeText) {
                        waitingFunc()
                    }
                    // Returning here stops the call below from running the callback a second time
                    // without confirmation.
                    return
                }
            }
            waitingFunc()
        } else {
            waitingFunc()
        }
    }

    /**
     * An inner class, so it can call the helper's private checks and reports. Its own context
     * property shadows the helper's.
     */
    private inner class AppointmentSingleClassResult(
        val context: Activity,
        val schedule: Schedule) : MakeAppointmentOperation.OnAppointOfficialClass {


        /**
         * Hides the HUD shown before appointClass and records the failure reason in the report.
         */
        override fun onAppointFailed(str: String) {
            RendavelToastUtils.showLENGTH_SHORT(str)
            XCProgressHUD.dismiss(context)

            reportAction("1.2_A670015_page.2_Default_area.2_A2920015_ele",
                "教师单次预约课表页(限来源)_单次预约失败",
                schedule.teacherId, str)
        }


        /**
         * For non-international students the HUD stays up until the renewal and fixed-slot checks
         * finish.
         */
        override fun onAppointSuccess() {
            if (InterStudentHelper.isInterStudent()) {
                // 国际生不检查
                XCProgressHUD.dismiss(context)
                RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.S))
            } else {
                // The renewal check uses the schedule's courseId, but the fixed-slot check below
                // uses the helper's courseId.
                checkLessonResidue(schedule.courseId) { flag, renewInfo ->
                    if (flag) {
                        checkStabledAppointmentStatus(schedule, courseId)
                    } else {
                        XCProgressHUD.dismiss(context)
                        RemindRenewDialog(context, renewInfo).show()
                    }
                }
            }

            // This runs at once, before the asynchronous checks above return.
            notifyAppointmentSuccess(schedule, ReserveType.kSingleClass)

            reportAction("1.2_A670015_page.2_Default_area.2_A2920014_ele",
                "教师单次预约课表页(限来源)_单次预约成功",
                schedule.teacherId, "")
        }
    }

    /**
     * Turns the two renewal callbacks into one boolean. It reports false with the info only when
     * renewpopup is set; otherwise, including onNotRenew, whose message is ignored, it reports
     * true with null.
     */
    private fun checkLessonResidue(kid: Long, lessonResidue: (flag: Boolean, renewInfo: RenewInfo?) -> Unit) {
        MakeAppointmentOperation.checkRenew(
            context, kid, AccountImpl.getImpl().uid, object : MakeAppointmentOperation.CheckRenew {
                override fun onNeedRenew(renewInfo: RenewInfo) {
                    if (renewInfo.renewpopup) {
                        lessonResidue(false, renewInfo)
                    } else lessonResidue(true, null)
                }

                override fun onNotRenew(str: String) {
                    lessonResidue(true, null)
                }
            })
    }

    private fun checkStabledAppointmentStatus(schedule: Schedule, kid: Long) {
        ScheduleTableOperation.checkFixAppointment(
            context,
            schedule.teacherId,
            schedule.beginTime + 3600 * 24 * 7,
            kid, {
                // The first callback dismisses the HUD and shows the usual success dialog.
                XCProgressHUD.dismiss(context)
                showAppointmentSuccessDialog(schedule)
            }, {
                XCProgressHUD.dismiss(context)
                // Comparing with true covers a null response as well as a missing or false flag.
                // In those cases it falls back to the success dialog.
                if (it?.optBoolean("showalert") == true) {
                    UMAnalyticsHelper.reportEvent("Bind_Study_Plan",
                        "预约成功弹窗（引导固定预约）-曝光")
                    AppointmentGuideAddStudyPlanDlg(
                        context,
                        fragmentTransactor,
                        dateString + schedule.timeText,
                        schedule.beginTime,
                        teacherInfo,
                        kid
                    ).show()
                } else {
                    showAppointmentSuccessDialog(schedule)
                }
            }
        )

    }

    /**
     * 预约成功
     */
    private fun notifyAppointmentSuccess(schedule: Schedule, type: ReserveType) {
        // Inside apply, uid, name and avatar come from the account. The passed-in Schedule is
        // changed in place, so anything holding the same object sees it as booked by this user.
        AccountImpl.getImpl().apply {
            schedule.userId = uid
            schedule.reserveType = type
            schedule.servicerProfile =
                ServicerProfile(MemberInfo(uid, name, avatar, avatar, 1))
        }

        // The event carries only its type. Listeners have to read the booking details from the
        // Schedule they hold.
        EventBus.getDefault().post(Event(AppointmentEventType.kScheduleApplySuccess))
    }

    private fun reportAction(spm: String, analyticsName: String,
                             teacherId: Long, reason: String) {
        // A null or empty referUrl is replaced by a fixed label. The reason field is empty except
        // on failure.
        UMAnalyticsHelper.reportSpm(context, false, 2, Util.buildJson(
            "UserId", AccountImpl.getImpl().uid,
            "teacher_id", teacherId,
            "refer_url", if (TextUtils.isEmpty(referUrl)) "其他" else referUrl,
            "kId", courseId,
            "reason", reason,
            "third_party_analytics_name", analyticsName
        ), spm)
    }

    private fun showAppointmentSuccessDialog(schedule: Schedule) {
        val titleString = context.getString(R.string.m)

        // In the junior app the tip comes from online config. The non-null assertion throws if
        // that key is missing.
        val bonusTipString = if (AndroidPlatformUtil.isJuniorApp()) {
            OnlineConfig.instance().getString("junior_appointment_success_tip")!!
        } else {
            context.getString(R.string.o)
        }
        // The tip is appended last, which lets the non-standard dialog find it with indexOf and
        // style it.
        val hintString = context.getString(R.string.n, dateString + schedule.timeText) + bonusTipString

        // This url is built only to derive a path for the analytics event name.
        val debugUrl = RendaVelAppUrlSuffix.kBonusUrl_J.value() + "&source=20005&entrance=" + "yuyuetuijian"
        UMAnalyticsHelper.reportEvent("Touch_Users",
            String.format(Locale.getDefault(), "RSV-FIN-%s-展示", UrlUtils.getUrlPath(debugUrl)))

        // Standard release shows the alert dialog. The title and hint built above are used only in
        // the else branch.
        if (BaseApp.isStandardRelease()) {
            UMAnalyticsHelper.reportEvent("Bind_Study_Plan",
                "预约成功弹窗（未引导固定预约）-曝光")

            AppointmentAlertDialog(context, context.getString(R.string.a),
                context.getString(R.string.b), null, teacherInfo?.avatarUrl(), dateString + schedule.timeText,
                null, null, context.getString(R.string.L), { status, view ->
                    if (status == AppointmentAlertView.kContentView) {
                        view.setTextColor(ResourcesUtils.getColor(context, R.color.c))
                        view.textSize = 16F
                        (view.layoutParams as ConstraintLayout.LayoutParams).topMargin = AutoSizeUtils.dp2px(context, 20F)
                    }
                }).show()
         } else {
            // The whole title is coloured. In the hint, only the bonus tip is coloured and sized
            // to 14 dp, and confirming runs an empty callback.
            SDAlertDlg.showDlgWithTitle(
                SpanUtils.setColorSpan(0, titleString.length, titleString,
                    ResourcesUtils.getColor(context, R.color.p)),
                SpanUtils.setColorAndSizeSpan(hintString.indexOf(bonusTipString),
                    bonusTipString.length, hintString, ResourcesUtils.getColor(context, R.color.w),
                    AndroidPlatformUtil.dpToPx(14F, context)
                ), context) {

            }.setContentGravity(1)
                .setTopImage(BitmapUtil.getBitmap(context, R.drawable.i))
                .setCancelable(false)
                .setConfirmText(context.getString(R.string.l))
                .setConfirmColor(R.color.o).show()
         }
    }

}
