/*
 * Runs the popups and follow-up screens shown after a lesson is left. For a student,
 * studentLeaveClassroom sends the leave request and passes the returned list of PopupObject
 * entries to popupDialogs. popupDialogs takes the list head, popupDialog waits 500 ms on the main
 * thread, then picks a helper by popupType, and the entry is removed before the rest are handled
 * the same way. Each helper pushes a builder onto PopupManager with priority 302, and each builder
 * ends its popup by calling onCallDismissListener.onDismiss. For a teacher, there is no queue: one
 * route or the rating service is opened from the leave result.
 */
package com.rendavel.classroom.leave

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.classroom.R
import com.obvalia.baselogic.advertise.AdvertisePopUpDlg
import com.obvalia.baselogic.advertise.model.Advertise
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.utils.UrlUtils
import com.obvalia.course.base.CoursePurchase
import com.rendavel.profile.operation.OrderOperation
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ClassGiftWeeklyDialogService
import com.obvalia.talk.baseservice.service.FinishClassProgressDialogService
import com.obvalia.talk.baseservice.service.HighLightService
import com.obvalia.talk.baseservice.service.RatingHandleService
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale

object ClassroomLeavingHandler {
    /**
     * TKLog tag shared by the student leave request, the trial-report popup and the rating popup.
     */
    private const val REPORT_TAG = "student_trial_report"

    /**
     * Marker searched for in popup URLs: any text before its first occurrence is cut off to form
     * the tracking URL.
     */
    private const val HTTP = "http"

    /**
     * Charset given to URLDecoder.decode when a popup URL contains /web.
     */
    private const val UTF8 = "utf-8"

    /**
     * Queues an image ad built from the adverturl and advertpic fields. A show event is logged
     * when the builder runs, and a click event is logged when the dialog callback reports true.
     * The popup is released only when the callback reports false.
     */
    private fun popupAdvertise(popupObject: PopupObject) {
        PopupManager.instance().push(302) { activity, onCallDismissListener ->
            //web 跳转
            val url = popupObject.data.optString("adverturl")
            // The tracking URL stays empty when adverturl is empty or has no http. Otherwise
            // everything before the first http is dropped. The /web test is made on the full
            // adverturl, not on the cut string.
            var trackUrl = ""
            if (!TextUtils.isEmpty(url)){
                if (url.contains(HTTP)) {
                    trackUrl = url.substring(url.indexOf(HTTP))
                    if (url.contains("/web")) {
                        try {
                            // If decoding throws, trackUrl keeps the undecoded substring.
                            trackUrl = URLDecoder.decode(trackUrl, UTF8)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // The show event is logged before the dialog is displayed, and only when a tracking
            // URL was derived.
            if (!TextUtils.isEmpty(trackUrl)){
                UMAnalyticsHelper.onEvent(activity, "Touch_Users", String.format(Locale.getDefault(), "H-AD-%s-展示",
                        UrlUtils.getUrlPath(trackUrl)))
            }

            // The Advertise model is parsed from the image under url and the raw adverturl, not
            // the tracking URL, under route.
            val item = JSONObject()
            item.put("url", popupObject.data.optString("advertpic"))
            item.put("route", url)
            // A true flag only logs a click and keeps the popup open. A false flag releases it
            // through onDismiss.
            val advertisePopUpDlg =
                AdvertisePopUpDlg(activity, Advertise().parse(item)) { bShow ->
                    if (bShow) {
                        if (!TextUtils.isEmpty(trackUrl)){
                            UMAnalyticsHelper.onEvent(activity, "Touch_Users", String.format(Locale.getDefault(), "H-AD-%s-点击",
                                    UrlUtils.getUrlPath(trackUrl)))
                        }
                    } else {
                        onCallDismissListener.onDismiss()
                    }
                }
            advertisePopUpDlg.show()
        }
    }

    /**
     * Dispatches one popup after 500 ms. Types 1 to 7 each push a builder, and any other type
     * pushes nothing. goNext(true) runs right after the dispatch for every type. The queue
     * therefore advances once a builder is pushed, not when the user closes the dialog.
     */
    private fun popupDialog(
        lessonId: Long,
        roomId: Long,
        teacherId: Long,
        popupObject: PopupObject,
        goNext: (Boolean) -> Unit
    ) {
        // Posting to the main looper runs both the dispatch and goNext on the UI thread, whatever
        // thread called this.
        Handler(Looper.getMainLooper()).postDelayed({
            when (popupObject.popupType) {
                1 -> {
                    popupTrial(popupObject)
                }
                //评分
                2 -> {
                    popupRating(lessonId, roomId, teacherId)
                }

                //高光时刻
                3 -> {
                    popupHighLight(popupObject)
                }
                4 -> {
                    popupTeacherPoster(popupObject)
                }
                //弹出广告数据
                5 -> popupAdvertise(popupObject)
                //许愿礼物弹窗
                6 -> PopupManager.instance().push(302) { activity, onCallDismissListener ->
                    val service =
                        ARouter.getInstance().build("/advertise/service/class/gift/weekly").navigation()
                            as? ClassGiftWeeklyDialogService
                    if (service != null) {
                        service.showDialog(
                            activity,
                            popupObject.data.optJSONObject("wishgiftpopup")
                        ) {
                            onCallDismissListener.onDismiss()
                        }
                    }
                }
                // Type 7 uses the push overload that takes a leading false, unlike the other
                // types. Without classwindowcontent it releases the popup at once and shows
                // nothing.
                7 -> PopupManager.instance()
                    .push(false, 302) { activity, onCallDismissListener ->
                        val service =
                            ARouter.getInstance().build("/advertise/service/class/progress").navigation()
                                    as? FinishClassProgressDialogService
                        val jsonObject = popupObject.data.optJSONObject("classwindowcontent")
                        if (jsonObject != null) {
                            if (service != null) {
                                service.showDialog(activity, jsonObject) {
                                    onCallDismissListener.onDismiss()
                                }
                            }

                        } else {
                            onCallDismissListener.onDismiss()
                        }

                    }
                else -> {
                }
            }
            // This runs after every dispatch, including unknown types, so an unrecognised entry is
            // simply skipped.
            goNext(true)
        }, 500)
    }

    /**
     * Works through the list in place, dispatching the head and then recursing on the rest. Three
     * entries are dispatched at about 500, 1000 and 1500 ms. The caller's list is empty at the
     * end.
     */
    internal fun popupDialogs(
        lessonId: Long, roomId: Long, teacherId: Long, reserveTime: Long,
        popupObjects: ArrayList<PopupObject>
    ) {
        if (popupObjects.isNotEmpty()) {
            val popupObject = popupObjects[0]
            popupDialog(
                lessonId,
                roomId,
                teacherId,
                popupObject
            ) { shouldAdvance ->
                // 当前弹窗处理完后弹出队列中的下一个
                if (shouldAdvance && popupObjects.isNotEmpty()) {
                    // The emptiness check above guards this removeAt(0), because the callback runs
                    // 500 ms later on the shared list.
                    popupObjects.removeAt(0)
                    popupDialogs(lessonId, roomId, teacherId, reserveTime, popupObjects)
                }
            }
        }
    }

    /**
     * Reads four ids from the highlight fields; optLong gives 0 when a field is absent. If the
     * service is missing or the order id is 0, the popup is released at once. When the highlight
     * is shown, this builder does not call onDismiss itself.
     */
    private fun popupHighLight(popupObject: PopupObject) {
        PopupManager.instance().push(302) { activity, onCallDismissListener ->
            val service =
                ARouter.getInstance().build("/junior_afterclass/service/hightlight").navigation()
                        as? HighLightService
            val orderId = popupObject.data.optLong("highlightorderid")
            val stuId = popupObject.data.optLong("highlightstuid")
            val rommId = popupObject.data.optLong("highlightroomid")
            val lessonId = popupObject.data.optLong("highlightlessonid")
            if (service != null && orderId != 0L) {
                service.popUpHighLight(activity, rommId, lessonId, orderId, stuId)
            } else {
                onCallDismissListener.onDismiss()
            }
        }
    }

    /**
     * Opens the enjoy-sets route with lessonId and roomId. A result handler is attached only when
     * the route reports delayReturn. A displayed result submits the teacherRating and
     * courseWareRating values (0 when missing) and the reason through OrderOperation.setEnjoySet.
     * On success it shows a toast and logs, then releases the popup. A failure or a not-displayed
     * result releases it without a toast.
     */
    private fun popupRating(
        lessonId: Long, roomId: Long,
        teacherId: Long
    ) {
        PopupManager.instance().push(302) { activity, onCallDismissListener ->
            UMAnalyticsHelper.onEvent(activity, "Home_Kid_Page", "满意度弹出")
            TKLog.warn(REPORT_TAG, "request-popup-enjoyset")
            val param = Param()
            param.put("lessonId", lessonId)
            param.put("roomId", roomId)
            val result = RouterConstants.openUrl(
                activity, "/junior_afterclass/service/show_enjoy_sets", param
            )
            if (result.delayReturn) {
                result.onResult = { isDisPlay, jsonObject ->
                    if (isDisPlay) {
                        // teacherId is used only here, for the submission.
                        OrderOperation.setEnjoySet(
                            activity,
                            lessonId,
                            teacherId,
                            jsonObject?.optInt("teacherRating") ?: 0,
                            jsonObject?.optInt("courseWareRating") ?: 0,
                            jsonObject?.optString("reason"),
                            object : OrderOperation.OnSetEnjoySet {
                                override fun onSetEnjoySetFailed(msg: String) {
                                    onCallDismissListener.onDismiss()
                                }

                                override fun onSetEnjoySetSuccess() {
                                    RendavelToastUtils.showLENGTH_LONG(R.string.enjoy_set_submit_success)
                                    UMAnalyticsHelper.onEvent(
                                        BaseApp.getApplication(),
                                        "Home_Kid_Page",
                                        "满意度提交成功"
                                    )
                                    onCallDismissListener.onDismiss()
                                }
                            })
                    } else {
                        onCallDismissListener.onDismiss()
                    }

                }
            }
        }
    }

    /**
     * Shows the teacher poster share dialog from teacherposterimgurl, teacherpostertitle and
     * teacherpostercanshowstar, which default to empty, empty and false.
     */
    private fun popupTeacherPoster(popupObject: PopupObject) {
        PopupManager.instance().push(302) { activity, onCallDismissListener ->
            val url = popupObject.data.optString("teacherposterimgurl", "")
            val desc = popupObject.data.optString("teacherpostertitle", "")
            val isSHowStar = popupObject.data.optBoolean("teacherpostercanshowstar", false)
            TKLog.warn("student_afterlass_poster", "request-popup-poster")
            ShareTeacherAfterClassDialog.show(
                activity,
                desc,
                url,
                isSHowStar,
                object : ShareTeacherAfterClassDialog.OnShareTeacherAfterClassDismissed {
                    override fun onShareTeacherAfterClassDismissed(
                        isShared: Boolean,
                        url: String
                    ) {
                        // A share-success event is logged only when isShared is true and the
                        // returned URL is non-empty. The popup is released in every case.
                        if (isShared) {
                            if (!TextUtils.isEmpty(url))
                                UMAnalyticsHelper.onEvent(
                                    BaseApp.currentActivity, "Touch_Users",
                                    String.format(
                                        Locale.getDefault(),
                                        "CLS-FIN-%s-分享成功",
                                        UrlUtils.getUrlPath(url)
                                    )
                                )
                        }
                        onCallDismissListener.onDismiss()
                    }

                    // A click on share is logged with the image URL path. The popup stays open.
                    override fun onClickShare(imgUrl: String) {
                        if (!TextUtils.isEmpty(imgUrl)) {
                            UMAnalyticsHelper.onEvent(
                                BaseApp.currentActivity, "Touch_Users",
                                String.format(
                                    Locale.getDefault(),
                                    "CLS-FIN-%s-点击",
                                    UrlUtils.getUrlPath(imgUrl)
                                )
                            )
                        }
                    }

                })
        }
    }

    /**
     * Opens the htmlrouter route at once as the trial report, then logs a show event. The tracking
     * URL is derived the same way as in popupAdvertise. An empty htmlrouter releases the popup
     * without opening anything. When the route is opened, this builder does not call onDismiss
     * itself.
     */
    private fun popupTrial(popupObject: PopupObject) {
        PopupManager.instance().push(302) { activity, onCallDismissListener ->
            //试听报告
            val trialUrl = popupObject.data.optString("htmlrouter", "")
            var trackUrl = ""
            if (!TextUtils.isEmpty(trialUrl)) {
                TKLog.warn(REPORT_TAG, "request-popup-feedback")
                RouterConstants.openUrl(activity, trialUrl, Param())
                if (!TextUtils.isEmpty(trialUrl) && trialUrl.contains(HTTP)) {
                    trackUrl = trialUrl.substring(trialUrl.indexOf(HTTP))
                    if (trialUrl.contains("/web")) {
                        try {
                            trackUrl = URLDecoder.decode(trackUrl, UTF8)
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    }
                }
                if (!TextUtils.isEmpty(trackUrl)){
                    UMAnalyticsHelper.onEvent(
                            BaseApp.currentActivity, "Touch_Users", String.format(
                            Locale.getDefault(),
                            "CLS-FIN-%s-展示",
                            UrlUtils.getUrlPath(trackUrl)
                    )
                    )
                }
            } else {
                onCallDismissListener.onDismiss()
            }
        }
    }

    /**
     * Student exit: logs the request, asks ExitClassroomOperation to leave, and hands the returned
     * list to popupDialogs, which consumes it.
     */
    fun studentLeaveClassroom(lessonId: Long, roomId: Long, teacherId: Long, reserveTime: Long) {
        TKLog.warn(REPORT_TAG, "request-request")
        ExitClassroomOperation.studentLeaveClassroomNew(
            lessonId,
            object : ExitClassroomOperation.OnStudentLeaveClassroom {

                override fun onStudentLeaveClassroom(popupObjects: ArrayList<PopupObject>) {
                    popupDialogs(lessonId, roomId, teacherId, reserveTime, popupObjects)
                }

            })
    }

    /**
     * Teacher exit: after the leave request returns, at most one action runs, in this order of
     * preference. A non-empty trialReportRoute is opened. Otherwise, with a non-zero orderId, a
     * non-empty data route is opened, or the rating service is started for orderData. For example,
     * a null trialReportRoute, orderId 5 and an empty data string start the rating service. An
     * orderId of 0 with no trial route does nothing.
     */
    fun teacherLeaveClassroom(
        lessonId: Long, roomId: Long, starCount: Int,
        purchaseInfo: CoursePurchase?
    ) {
        UMAnalyticsHelper.onEvent(
            BaseApp.getApplication(), "Mini_Classroom", "老师离开教室"
        )
        ExitClassroomOperation.teacherLeaveClassroom(lessonId, object :
            ExitClassroomOperation.OnTeacherLeaveClassroom {
            override fun onTeacherLeaveClassroom(
                trialReportRoute: String?,
                orderData: JSONObject,
                orderId: Long,
                data: String?
            ) {
                if (!TextUtils.isEmpty(trialReportRoute)) {
                    UMAnalyticsHelper.onEvent(
                        BaseApp.getApplication(), "Mini_Classroom", "老师离开教室弹出试听报告"
                    )
                    // The !! is backed by the isEmpty check above, which returns true for null.
                    RouterConstants.openUrl(BaseApp.currentActivity, trialReportRoute!!)
                } else if (orderId != 0L) {
                    if (!TextUtils.isEmpty(data)) {
                        RouterConstants.openUrl(BaseApp.currentActivity, data!!)
                    } else {
                        UMAnalyticsHelper.onEvent(
                            BaseApp.getApplication(),
                            "Mini_Classroom",
                            "课后评价弹出"
                        )
                        val service = ARouter.getInstance().build("/rating/service/start").navigation()
                                as? RatingHandleService
                        if (service != null) {
                            // When purchaseInfo is null, the fallbacks are: purchased flag false,
                            // course id 0, type kOrdinary and an empty title. The purchase's own
                            // courseType takes priority over the course's.
                            service.startOfficialRatingStudent(
                                orderData, purchaseInfo != null, purchaseInfo?.course?.courseId
                                    ?: 0, purchaseInfo?.courseType ?: purchaseInfo?.course?.courseType
                                    ?: CourseType.kOrdinary, purchaseInfo?.course?.title ?: "",
                                roomId, starCount
                            )
                        }
                    }
                }
            }

        })
    }
}
