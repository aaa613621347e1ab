/*
 * Shows the classroom's modal dialogs: exit confirmations, help and problem reports, monitoring
 * notices, a room-stop alert and the dialog for setting a student's course level. Each public
 * method builds one dialog and wires its button callbacks to ClassRoom calls, analytics events,
 * toasts or finishing the activity. The object holds one piece of shared state, mLastReportTime,
 * which lives as long as the process and spaces out screenshot problem reports across every dialog
 * opened. That timestamp is only advanced after a report succeeds, so the cooldown check and the
 * success callback must stay in that order.
 */
package com.rendavel.classroom.old.classroomtasks

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.util.GeneralTimeUtil
import com.rendavel.classroom.R
import com.rendavel.classroom.adapter.ClassCourseLevelAdapter
import com.rendavel.classroom.old.ClassRoomActivity
import com.rendavel.classroom.old.dialog.AskForHelpDialog
import com.rendavel.classroom.old.dialog.SetCourseLevelDialog
import com.rendavel.classroom.old.listeners.OnExitClassroom
import com.rendavel.classroom.old.listeners.OnReportCourseWareProblem
import com.rendavel.classroom.old.listeners.OnSetLevel
import com.rendavel.classroom.old.manager.ClassRoom
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.model.Problem
import com.rendavel.classroom.old.widgets.ClassRoomUserView
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.constants.RendaVelAppUrlSuffix
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.dialog.SDAlertDlg
import java.util.ArrayList

object ClassroomDialogUtils {

    /**
     * Cooldown between screenshot problem reports, in milliseconds: 60 * 1000 = 60000, which is
     * one minute.
     */
    private const val DEFAULT_REPORT_DELAY_DURATION = 60 * 1000L
    /**
     * Starts at 0, so the first report is never throttled, because the current time minus 0 is far
     * above 60000.
     */
    private var mLastReportTime: Long = 0

    /**
     * The cooldown is only restarted for types other than the exempt one, so sending an exempt
     * report never blocks the next report of another type.
     */
    private fun updateLastReportTime(problem: String?, problemType: String?) {
        if (!TextUtils.equals(problem, problemType)) {
            mLastReportTime = System.currentTimeMillis()
        }
    }

    /**
     * The activity finishes only after exitRoom reports success. On error a toast is shown and the
     * user stays in the room. Both buttons log an analytics event.
     */
    fun exitAlertToOfficialTeacher(
        activity: ClassRoomActivity,
        lesson: Lesson,
        classroom: ClassRoom
    ) {
        UMAnalyticsHelper.onEvent(activity,
            "Mini_Classroom",
            "" +
                    "离开教室二次确认框弹出"
        )

        // The prompt text and, further down, the message alignment both depend on whether this is
        // the parent build.
        val message =
            if (BaseApp.isParentBuild()) {
                activity.getString(R.string.F)
            } else {
                activity.getString(R.string.E)
            }
        // The safe calls below handle show returning null, in which case no gravity is set.
        val dialog =
                SDAlertDlg.show(
                    message, activity
                ) { bConfirmBtnClick: Boolean ->
                    if (bConfirmBtnClick) {
                        val param = Param()
                        param.put("roomid", lesson.roomId)
                        TKLog.logEvent("room_leave_click", param)
                        UMAnalyticsHelper.onEvent(activity,
                            "Mini_Classroom",
                            "" +
                                    "二次确认框确认按钮点击"
                        )
                        classroom.exitRoom(object : OnExitClassroom {
                            override fun onExitClassroom(roomId: Long) {
                                activity.reportLeaveClassroom()
                                activity.finish()
                            }

                            override fun onExitClassroomError(msg: String) {
                                RendavelToastUtils.showLENGTH_LONG(msg)
                            }
                        })
                    } else {
                        UMAnalyticsHelper.onEvent(activity,
                            "Mini_Classroom",
                            "" +
                                    "二次确认框取消按钮点击"
                        )
                    }
                }

        if (BaseApp.isParentBuild()) {
            dialog?.setMessageGravity(Gravity.START)
        } else {
            dialog?.setMessageGravity(Gravity.CENTER_HORIZONTAL)
        }
    }

    /**
     * Unlike the official-teacher path, confirming here does not call exitRoom. It logs the leave,
     * reports it and finishes at once. Cancelling does nothing.
     */
    fun exitAlertToOrdinaryTeacher(activity: ClassRoomActivity, lesson: Lesson) {
        SDAlertDlg.show(
            activity.getString(R.string.G),
            activity
        ) { bConfirmBtnClick ->
            if (bConfirmBtnClick) {
                val param = Param()
                param.put("roomid", lesson.roomId)
                TKLog.logEvent("room_leave_click", param)

                activity.reportLeaveClassroom()
                activity.finish()
            }
        }
    }

    fun showAskForHelperDialog(
        activity: Activity,
        title: String,
        hint: String,
        emptyTip: String,
        classroom: ClassRoom,
        lesson: Lesson
    ) {
        val askfor = AskForHelpDialog()
        // This variant has no cooldown and no screenshot; the chosen problem type is ignored and
        // only the description is sent. The confirm text, the general-issues row and closing on
        // confirm keep their defaults (an explicit 0 as the text's id threw when the dialog opened).
        askfor.show(activity, title, hint, emptyTip, classroom.problemTypes,
            onConfirmQuestion = { bConfirmBtnClick, _, description: String ->
                if (bConfirmBtnClick) {
                    UMAnalyticsHelper.onEvent(activity,
                        "Mini_Classroom",
                        "" +
                                "填写提交成功"
                    )
                    // The description is wrapped in a Problem and sent without a callback, so the
                    // user gets no success or failure feedback from this path.
                    classroom.reportProblem(lesson.lessonId, lesson.teacherId, Problem(description))
                }
            },
            showGeneralIssues = {})
    }

    /**
     * Adds two guards to the help dialog: a one-minute cooldown shared across dialogs, and an
     * in-flight flag so repeated confirm taps cannot send duplicate requests.
     */
    fun showAskForHelperDialogWithScreenShot(
        activity: Activity,
        title: String,
        hint: String,
        emptyTip: String,
        classroom: ClassRoom,
        lesson: Lesson,
        screenUrl: String?,
        sectionId: Long,
        sheetId: Long
    ) {
        val askfor = AskForHelpDialog()
        val list = classroom.problemTypes
        // This flag is local to this dialog and captured by the callbacks. It is cleared on both
        // success and failure, so a failed report can be retried.
        var bReporting = false
        askfor.show(activity, title, hint, emptyTip, list,
            R.string.L0, true,
            false,
            { bConfirmBtnClick: Boolean, problemType: String, description: String ->
                if (bConfirmBtnClick && !bReporting) {
                    // reports of this type are not throttled
                    val problem = "words/grammar mistakes"
                    // Example: with the last report 20500 ms ago, the delay is 20500, which is
                    // below 60000. The toast then shows (60000 - 20500) / 1000 = 39, because
                    // integer division truncates.
                    val delay: Long = System.currentTimeMillis() - mLastReportTime
                    var shouldBreak = false
                    // The exempt type skips the cooldown check entirely.
                    if (!TextUtils.equals(problem, problemType)) {
                        if (delay < DEFAULT_REPORT_DELAY_DURATION) {
                            shouldBreak = true
                            val hitMessage = activity
                                .getString(R.string.v0)
                            RendavelToastUtils.showLENGTH_SHORT(
                                String.format(
                                    hitMessage,
                                    (DEFAULT_REPORT_DELAY_DURATION - delay) / 1000
                                )
                            )
                        }
                    }
                    if (!shouldBreak) {
                        bReporting = true
                        // Sends the section and sheet ids and the screenshot URL, which may be
                        // null, together with the chosen type and the description.
                        ClassRoom.reportCourseWareProblem(
                            activity,
                            lesson.lessonId, sectionId, sheetId, lesson.teacherId,
                            description,
                            problemType,
                            screenUrl,
                            object : OnReportCourseWareProblem {
                                override fun onReportFailed(msg: String) {
                                    bReporting = false
                                    RendavelToastUtils.showLENGTH_LONG(msg)
                                }

                                override fun onReportSuccess() {
                                    bReporting = false
                                    // The cooldown starts only here, after a success. A failed
                                    // request therefore never delays the next attempt.
                                    updateLastReportTime(problem,
                                        problemType)
                                    RendavelToastUtils
                                        .showLENGTH_LONG(R.string.O0)
                                    // The dialog is closed only on success, so after a failure the
                                    // user keeps the text they entered.
                                    askfor.dismiss()
                                }
                            })
                    }
                }
            },
            {
                // The general-issues link opens a web page at the classroom general-issue URL,
                // with empty parameters.
                val url =
                        RendaVelAppUrlSuffix.kClassroomGeneralIssue.value()
                RouterConstants.openWebPage(
                    activity,
                    url,
                    Param()
                )
            })
    }


    /**
     * A null or empty message shows nothing and logs nothing. Otherwise a non-cancelable notice
     * appears, with no click handler.
     */
    fun showMonitorMessage(activity: Activity, message: String?) {
        if (!TextUtils.isEmpty(message)) {
            UMAnalyticsHelper.onEvent(activity,
                "Mini_Classroom",
                "" +
                        "监课提醒弹框弹出"
            )
            SDAlertDlg.show(message, activity, null)
                .setCancelable(false)
                .setConfirmTextColor(R.color.G)
                .setConfirmText(activity.getString(R.string.B0))
        }
    }

    /**
     * The alert cannot be dismissed with back or an outside tap, so the user must press the
     * button. Confirming reports lesson state 2, but only when both classroom and lesson are
     * non-null. Analytics is logged either way.
     */
    fun showRoomStopAlertDialog(
        message: String?,
        activity: Activity,
        classroom: ClassRoom?,
        lesson: Lesson?
    ) {
        SDAlertDlg.show(
            message, activity
        ) { bConfirmBtnClick: Boolean ->
            if (bConfirmBtnClick) {
                if (classroom != null && lesson != null) {
                    classroom.reportLessonState(lesson.lessonId, 2)
                }
                UMAnalyticsHelper.onEvent(activity,
                    "Mini_Classroom",
                    "" +
                            "有课提醒点击确认"
                )
            }
        }
            ?.setCancelable(false)
            ?.setDismissOnTouchOutside(false)
            ?.setConfirmTextColor(R.color.G)
            ?.setConfirmText(activity.getString(R.string.B0))
    }


    /**
     * There are two ways to pick a level. Confirm in the dialog calls setUserLevel directly.
     * Select closes the dialog and opens an inline list, whose choice is passed to onStartLevelSet
     * for the caller to apply.
     */
    fun showSetLevelDialog(
        activity: Activity,
        userView: ClassRoomUserView,
        vgLevel: View,
        lvLevels: RecyclerView,
        levels: ArrayList<ClassCourseLevel>,
        level: ClassCourseLevel?,
        onStartLevelSet: (uid: Long, level: ClassCourseLevel) -> Unit
    ) {
        val user = userView.user
        // The user's birthday is multiplied by 1000 before it is formatted for display.
        SetCourseLevelDialog.show(
            activity,
            user.name,
            GeneralTimeUtil.formatDate(user.birthday() * 1000),
            level,
            object :
                SetCourseLevelDialog.OnButtonClick {
                override fun onConfirmClick(dialog: RendaVelDialog, mLevel: ClassCourseLevel?) {
                    // With no level chosen, a toast is shown and the dialog stays open.
                    if (mLevel == null) {
                        RendavelToastUtils
                            .showLENGTH_LONG(R.string.O)
                        return
                    }

                    ClassRoom.setUserLevel(activity,
                        user.id(), mLevel,
                        object : OnSetLevel {
                            override fun onSetLevelFailed(msg: String) {
                                RendavelToastUtils.showLENGTH_LONG(msg)
                            }

                            // Both the dialog and the inline level panel are closed only on
                            // success. On failure the dialog stays open for another try.
                            override fun onSetLevelSuccess() {
                                dialog.dismiss(true)
                                vgLevel.visibility = View.GONE
                            }
                        })
                }

                override fun onSelectClick(dialog: RendaVelDialog, mLevel: ClassCourseLevel) {
                    dialog.dismiss(true)
                    vgLevel.visibility = View.VISIBLE
                    // A new adapter is built on each select, starting from the dialog's level.
                    // Picking a null entry is ignored and leaves the panel visible.
                    lvLevels.adapter = ClassCourseLevelAdapter(activity, mLevel, levels
                    ) { level ->
                        if (level != null) {
                            vgLevel.visibility = View.GONE
                            onStartLevelSet(user.id(), level)
                        }
                    }
                }
            })
    }

}
