/*
 * Builds and shows the classroom's dialogs on an Activity: an issue-report dialog with a cooldown,
 * entry and recording notices, a one-time AR tip, and a generic alert described by an
 * AlertDialogInfo. Each method first checks that the Activity is usable, then reports the user's
 * button choice through a listener, a lambda or an AlertDialogRegister. The report flow keeps
 * sLastReportTime for the whole process. A successful report that is not a grammar report sets it,
 * and a confirm within 60 seconds is then refused with a toast. updateLastReportTime clears it.
 * The AR tip is controlled by a stored flag that is cleared after the tip is first shown.
 */
package com.rendavel.classroom.helper

import android.app.Activity
import com.rendavel.classroom.R
import com.rendavel.classroom.base.bridge.AlertDialogRegister
import com.rendavel.classroom.base.model.AlertDialogInfo
import com.rendavel.classroom.dialog.NewReportDialog
import com.rendavel.classroom.listener.OnReportCompleteCallback
import com.rendavel.classroom.presenter.ClassroomPresenter
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.storage.AppKeyValueStore

object ClassRoomDialogHelper {

    /**
     * Cooldown between reports, in milliseconds (60,000).
     */
    private const val DEFAULT_REPORT_DELAY_DURATION = (60 * 1000).toLong()

    /**
     * Key for the stored flag. It reads as true until openARTips writes false.
     */
    private val SHOW_AR_PANEL_TIPS = "show_ar_panel_tips"

    /**
     * Time in milliseconds of the last successful report that was not a grammar report. At 0 the
     * elapsed time is always far above the cooldown, so nothing is blocked.
     */
    var sLastReportTime = 0L

    /**
     * Java callers also get an overload without originStr, which then defaults to an empty string.
     */
    @JvmOverloads
    fun openReportDialog(
        context: Activity?,
        mPresenter: ClassroomPresenter?,
        mLessonId: Long,
        mLocalUid: Long,
        sectionId: Long,
        sheetId: Long,
        originStr: String = "",
        mRoomId: Long
    ) {
        // Shows nothing, and calls no callback, when the Activity is missing or destroyed or there
        // is no presenter.
        if (context == null || context.isDestroyed || mPresenter == null) {
            return
        }
        val dialog = NewReportDialog(
            context,
            mPresenter.problemTypes,
            true,
            object : NewReportDialog.OnConfirmQuestion {
                // Belongs to this dialog's listener. While a report request is pending, further
                // confirms send nothing; success and failure both reset it.
                var bReporting = false

                override fun showGeneralIssues() {
                    val url =
                        "${RendaVelShareUrlSuffix.getBaseUrl(false)}/main/app/faq?cate=2&rendavel_orientation=v"
                    RouterConstants.openWebPage(
                        context,
                        url,
                        Param()
                    )
                }

                override fun onConfirmQuestion(
                    confirm: Boolean,
                    problemType: String?,
                    question: String?
                ) {
                    if (confirm) {
                        // Milliseconds since the last stamped report.
                        val reportDuration =
                            System.currentTimeMillis() - sLastReportTime

                        // Grammar-mistake reports are exempt from the report cooldown
                        if ("words/grammar mistakes" != problemType
                            && reportDuration < DEFAULT_REPORT_DELAY_DURATION
                        ) {
                            // Remaining whole seconds, truncated. For example, 15,500 ms elapsed
                            // gives (60000 - 15500) / 1000 = 44.
                            val value =
                                (DEFAULT_REPORT_DELAY_DURATION - reportDuration) / 1000
                            var toastString = context.resources.getString(R.string.v0)
                            toastString = String.format(toastString, value)
                            RendavelToastUtils.showLENGTH_SHORT(toastString)
                            // A refused report leaves bReporting and sLastReportTime unchanged.
                            return
                        }
                        // A confirm tapped while a request is pending is dropped with no message.
                        if (!bReporting) {
                            bReporting = true
                            mPresenter.reportIssue(
                                mLessonId,
                                sectionId,
                                sheetId,
                                mLocalUid,
                                question,
                                problemType,
                                originStr,
                                object : OnReportCompleteCallback {
                                    override fun onReportFailed(msg: String) {
                                        bReporting = false
                                        RendavelToastUtils.showLENGTH_LONG(msg)
                                    }

                                    // Only reports that are not grammar reports start the
                                    // cooldown, so grammar reports neither wait nor make others
                                    // wait.
                                    override fun onReportSuccess() {
                                        if ("words/grammar mistakes" != problemType) {
                                            sLastReportTime = System.currentTimeMillis()
                                        }
                                        ClassroomPresenter.uploadOperationLog(
                                            mLocalUid,
                                            mLessonId,
                                            mRoomId,
                                            "\u8001\u5e08",
                                            52,
                                            problemType
                                        )
                                        bReporting = false
                                        RendavelToastUtils.showLENGTH_LONG(R.string.O0)
                                    }
                                })
                        }
                    }
                }

            })
        dialog.show()
    }

    /**
     * The alert cannot be cancelled by the back key or by an outside touch, so only its buttons
     * can close it. Confirm passes true, cancel passes false, and any other status reaches the
     * listener not at all.
     */
    fun enterClassRoomTips(activity: Activity, listener: EnterClassRoomTipsListener?) {
        SimpleAlert.Builder(activity)
            .setMessage(activity.resources.getString(R.string.s0))
            .setConfirmText(activity.resources.getString(R.string.t0))
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .setOnSimpleAlert { status ->
                if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                    listener?.enterClassRoomTips(true)
                } else if (status == SimpleAlert.SimpleAlertStatus.kCancel) {
                    listener?.enterClassRoomTips(false)
                }
            }
            .show()
    }

    /**
     * Without a live Activity the lambda gets 1 at once. Otherwise it gets 0 for any alert status,
     * whichever button was used.
     */
    fun enterRecordClassRoomTips(activity: Activity?, result: (Int) -> Unit) {
        if (activity == null || activity.isDestroyed) {
            result.invoke(1)
            return
        }
        SimpleAlert.Builder(activity)
            .setMessage(activity.resources.getString(R.string.r0))
            .setConfirmText(activity.resources.getString(R.string.B0))
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .setOnSimpleAlert { result.invoke(0) }
            .show()
    }

    /**
     * Returns true when the tip is shown or the Activity is unusable, and false once the flag has
     * been cleared. The flag is written false right after show() and before any button is pressed,
     * so the tip appears at most once while the stored value lasts.
     */
    fun openARTips(activity: Activity?, listener: ARTipsListener?): Boolean {
        if (activity == null || activity.isDestroyed) {
            return true
        }
        var tips =
            AppKeyValueStore.getBoolean(SHOW_AR_PANEL_TIPS, true)
        if (tips) {
            SimpleAlert.Builder(activity)
                .setMessage(activity.resources.getString(R.string.S0))
                .setConfirmText(activity.resources.getString(R.string.T0))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setOnSimpleAlert { status ->
                    if (status == SimpleAlert.SimpleAlertStatus.kConfirm) {
                        listener?.openARTips(true)
                    } else if (status == SimpleAlert.SimpleAlertStatus.kCancel) {
                        listener?.openARTips(false)
                    }

                }
                .show()

            AppKeyValueStore.putBoolean(SHOW_AR_PANEL_TIPS, false)
        }
        return tips
    }

    /**
     * Alert built from info. When info is null the register gets -1 and no dialog appears. On
     * confirm the listener gets true and the register gets 1 for one button or 2 for two buttons.
     * On cancel the listener gets false and the register gets 1.
     */
    fun showDialog(
        activity: Activity?,
        info: AlertDialogInfo?,
        listener: CaptureListener?,
        alertDialogRegister: AlertDialogRegister?
    ) {
        if (activity == null || activity.isDestroyed) {
            return
        }
        if (info == null) {
            alertDialogRegister?.l(-1)
            return
        }
        val builder = SimpleAlert.Builder(activity)
            .setTitle(info.title)
            .setMessage(info.content)
            .setCancelable(info.backDismiss)
            .setOnSimpleAlert { status ->
                if (status ==
                    SimpleAlert.SimpleAlertStatus.kConfirm
                ) {
                    listener?.screenCapture(true)
                    if (info.buttons.size == 1) {
                        alertDialogRegister?.run {
                            l(1)
                        }
                    } else if (info.buttons.size == 2) {
                        alertDialogRegister?.run {
                            l(2)
                        }
                    }
                } else if (status ==
                    SimpleAlert.SimpleAlertStatus.kCancel
                ) {
                    listener?.screenCapture(false)
                    alertDialogRegister?.run {
                        l(1)
                    }
                }
            }
        // One button labels confirm. With two buttons the first labels cancel and the second
        // labels confirm. Any other count sets no button text.
        info?.buttons?.run {
            if (1 == size) {
                builder.setConfirmText(info.buttons[0])
            } else if (2 == size) {
                builder.setCancelText(info.buttons[0])
                builder.setConfirmText(info.buttons[1])
            }
        }
        builder.show()
    }

    /**
     * Resetting to 0 lets the next report through at once.
     */
    fun updateLastReportTime() {
        sLastReportTime = 0
    }


    /**
     * Receives true on confirm and false on cancel from showDialog.
     */
    interface CaptureListener {
        fun screenCapture(isConfirm: Boolean)
    }

    /**
     * Receives the choice made in the entry notice.
     */
    interface EnterClassRoomTipsListener {
        fun enterClassRoomTips(isConfirm: Boolean)
    }

    /**
     * Receives the choice made in the AR tip.
     */
    interface ARTipsListener {
        fun openARTips(isConfirm: Boolean)
    }
}
