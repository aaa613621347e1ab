/*
 * Shows a confirmation dialog for adding a study plan at a time aligned by ScheduleTimeUtils, and
 * on standard releases may require a parent check first. showAddStudyPlanAlertDialog is the entry
 * point: it decides whether ParentCheckDlg must run, then calls showScheduleDialog. That method
 * formats the aligned time, colors its date and time in the message, and passes the aligned stamp
 * to the caller's action when the right button is chosen. hasParentDlgPassed lives on the
 * singleton, so one passed check covers all later calls in the process.
 */
package com.obvalia.base.appointment.helper

import android.app.Activity
import cn.cydevex.ResourcesUtils
import com.obvalia.base.appointment.R
import com.obvalia.base.appointment.dialog.AppointmentAlertDialog
import com.obvalia.base.appointment.dialog.AppointmentAlertStatus
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg
import com.obvalia.baselogic.utils.ScheduleTimeUtils
import com.obvalia.talk.baseservice.span.SpanUtils
import com.obvalia.utils.storage.AppKeyValueStore
import java.text.SimpleDateFormat

object FixAppointmentHelper {

    /**
     * Only set to true after a passed check and never reset here, so the check is skipped for the
     * rest of the process.
     */
    private var hasParentDlgPassed = false

    private fun showScheduleDialog(
        activity: Activity?,
        startStamp: Long,
        startExecStamp: Long,
        avatar: String?,
        courseName: String,
        action: (startStamp: Long) -> Unit
    ) {
        // With a null activity nothing is shown and action is never called.
        activity?.apply {
            // Both formatters and the action use this aligned value, not the raw startStamp.
            val aligned = ScheduleTimeUtils.getAlignedStartTime(startStamp, startExecStamp)
            val t1 = SimpleDateFormat("yyyy-MM-dd").format(aligned)
            val t2 = SimpleDateFormat("E HH:mm").format(aligned)
            val msg = getString(R.string.n0, t1, t2)
            var msgStyle = SpanUtils.setColorSpan(
                msg.indexOf(t1), t1.length, msg,
                ResourcesUtils.getColor(this, R.color.b)
            )
            // indexOf finds the first match, so the time span is located in the already-styled
            // text.
            msgStyle = SpanUtils.setColorSpan(
                msgStyle.indexOf(t2), t2.length, msgStyle,
                ResourcesUtils.getColor(this, R.color.b)
            )
            AppointmentAlertDialog(
                this,
                title = getString(R.string.o0),
                content = msgStyle,
                teacherAvatar = avatar,
                appointTime = t2,
                courseName = courseName,
                btnLeft = getString(R.string.z),
                btnRight = getString(R.string.m0)
            ) {
                // Only kRight runs action; every other status does nothing here.
                when (it) {
                    AppointmentAlertStatus.kRight -> {
                        action.invoke(aligned)
                    }
                    else -> {}
                }
            }.show()
        }
    }


    fun showAddStudyPlanAlertDialog(
        activity: Activity?,
        startStamp: Long,
        startExecStamp: Long,
        avatar: String?,
        courseName: String,
        action: (startStamp: Long) -> Unit
    ) {
        // Defaults to true, so the check stays on unless the store holds false.
        val parentCheckOpen = AppKeyValueStore.getBoolean("open_parent_check", true)
        // A parent check must be passed once before the schedule dialog is shown
        if (BaseApp.isStandardRelease() && parentCheckOpen && !hasParentDlgPassed) {
            val dialog = ParentCheckDlg()
            dialog.show(
                activity,
                true
            ) { i: Int ->
                if (i == 0) {
                    hasParentDlgPassed = true
                    showScheduleDialog(activity, startStamp, startExecStamp, avatar, courseName, action)
                }
            }
        } else {
            showScheduleDialog(activity, startStamp, startExecStamp, avatar, courseName, action)
        }
    }
}
