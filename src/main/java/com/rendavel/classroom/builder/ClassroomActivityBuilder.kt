/*
 * Opens a classroom for a lesson from an Activity. build takes the given ClassRoomOption or makes
 * one from classId and the official flag. It stops if the isBusy route says so, and it also stops
 * within OPEN_DURATION of the last accepted open. Non-single courses go straight to openOld.
 * Single classes first run a lesson base check that retries across the default sub-servers, and
 * its answer picks openNew (routed to the classroom service) or openOld (fetches the Lesson, asks
 * for mic and camera, starts ClassRoomActivity). lastOpenTime lives in the companion, so the
 * debounce spans all builder instances.
 */
package com.rendavel.classroom.builder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import cn.cydevex.ui.widget.XCProgressHUD
import com.rendavel.classroom.R
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.rendavel.classroom.base.helper.OfflinePackageHelper
import com.rendavel.classroom.helper.ClassRoomDialogHelper
import com.rendavel.classroom.old.ClassRoomActivity
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.operation.ClassroomOperation
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.baselogic.utils.thirdpartysitechecker.ThirdPartySiteChecker
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.log.lifecycle.AppLifeMgr
import com.obvalia.network.HttpEngine
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils

class ClassroomActivityBuilder {
    /**
     * Used only when no ClassRoomOption is supplied; the option constructor sets it to 0 and the
     * option's mClassId is used instead.
     */
    private val classId: Long
    val activity: Activity?
    private var classroomOperation: ClassRoomOption? = null
    /**
     * Affects only the option build creates itself, so setOfficial has no effect when an option
     * was passed in.
     */
    private var isOfficial = false

    constructor(activity: Activity?, classId: Long) {
        this.classId = classId
        this.activity = activity
    }

    constructor(activity: Activity?, option: ClassRoomOption) : this(activity, 0) {
        classroomOperation = option
    }

    fun build() {
        // Example: ClassroomActivityBuilder(act, 42).setOfficial(true).build() yields
        // ClassRoomOption(42, kOfficialClass).
        var option = classroomOperation
        if (null == option) {
            option = ClassRoomOption(
                classId,
                if (isOfficial) CourseType.kOfficialClass else CourseType.kOrdinaryClass
            )
        }

        var param = Param()
        param.put("method", "isBusy")
        // The busy check runs before the null-activity check, and the route's result is read as a
        // Boolean.
        val isBusy: Boolean = RouterConstants.openUrl(
            activity,
            "/freetalk/service/call/free",
            param
        ).result
        if (isBusy) {
            RendavelToastUtils.showLENGTH_LONG(R.string.classroom_busy_tip)
            TKLog.logError("enter_classroom", "busy")
            return
        }

        if (null == activity) {
            TKLog.logError("enter_classroom", "activity is null: $option")
            RendavelToastUtils.showLENGTH_SHORT(R.string.classroom_enter_failed)
            return
        }

        // This Param is shared by every log call and by the listener below, which adds elapsed,
        // ent and status before reporting.
        val bundle = Param()
        bundle.put("lessonid", option.mClassId)
        val now: Long = System.currentTimeMillis()
        // With lastOpenTime 5000 and now 5800, the difference 800 is below 1000, so the call is
        // logged as "fast click" and dropped; at 6000 it passes.
        if (now - lastOpenTime < OPEN_DURATION) {
            bundle.put("action", "fast click")
            TKLog.logEvent("classroom", bundle)
            return
        }
        // The timestamp is recorded before any request runs, so an open that later fails still
        // blocks another open for OPEN_DURATION.
        lastOpenTime = now
        XCProgressHUD.show(activity)

        // Only kSingleClass goes through the base check; every other type fetches the lesson
        // detail directly.
        if (CourseType.kSingleClass != option.mCourseType) {
            openOld(activity, option)
            TKLog.logInfo("classroom", "enter old classroom")
            return
        }
        TKLog.logEvent("lesson_type_query", bundle)
        val begin: Long = System.currentTimeMillis()
        ClassroomOperation.checkLessonBase(
            activity,
            option.mClassId,
            API_LESSON_BASE_CHECK,
            "lessonid",
            object : HttpTask.Listener {
                // mBaseUrl stays null for the first attempt and holds the sub-server base of the
                // latest retry.
                private var mBaseUrl: String? = null

                // Index of the next default sub-server to try, which is also the number of retries
                // already issued.
                private var retryTimes = 0
                // The same listener object is passed to each retry, so mBaseUrl and retryTimes
                // carry over between attempts.
                override fun onTaskFinish(task: HttpTask) {
                    bundle.put("elapsed", System.currentTimeMillis() - begin)
                    if (task.result.success) {
                        XCProgressHUD.dismiss(activity)
                        val ent = task.result.data.optJSONObject("ent")
                        if (null != ent) {
                            // When a retry succeeds, the domain that answered becomes HttpEngine's
                            // base URL for later requests.
                            if (!TextUtils.isEmpty(mBaseUrl)) {
                                HttpEngine.getInstance().setBaseUrl(mBaseUrl)
                            }
                            val rtcVer = ent.optInt("rtcver")
                            val ctype = ent.optInt("ctype")
                            val status = ent.optInt("status") //课程状态，非0时需先弹窗确认
                            // Parent builds, parent options and status 0 open at once; otherwise a
                            // confirm dialog decides, and declining leaves nothing opened while
                            // the HUD is already dismissed.
                            if (BaseApp.isParentBuild() || option.isParent || status == 0) {
                                var openNew = false
                                // rtcver 2 with ctype 0 opens new; rtcver 1 with ctype 1 opens
                                // new; rtcver 1 with ctype 0, or both fields missing (optInt gives
                                // 0), opens old.
                                if (rtcVer > 1 || ctype == 1) {
                                    openNew = true
                                }
                                if (openNew) {
                                    // Both the session id and kid are taken from the same "kid"
                                    // field.
                                    NewClassRoomHelper.sessionId = ent.optLong("kid")
                                    NewClassRoomHelper.kid = ent.optLong("kid")
                                    openNew(
                                        activity,
                                        option,
                                        ent.optLong("roomid"),
                                        option!!.mClassId,
                                        ctype
                                    )
                                } else {
                                    openOld(activity, option)
                                }
                            } else {
                                ClassRoomDialogHelper.enterClassRoomTips(activity,
                                    object : ClassRoomDialogHelper.EnterClassRoomTipsListener {
                                        override fun enterClassRoomTips(isConfirm: Boolean) {
                                            if (isConfirm) {
                                                var openNew = false
                                                if (rtcVer > 1 || ctype == 1) {
                                                    openNew = true
                                                }
                                                if (openNew) {
                                                    NewClassRoomHelper.sessionId =
                                                        ent.optLong("kid")
                                                    NewClassRoomHelper.kid = ent.optLong("kid")
                                                    openNew(
                                                        activity, option,
                                                        ent.optLong("roomid"), option!!.mClassId, ctype
                                                    )
                                                } else {
                                                    openOld(activity, option)
                                                }
                                            }
                                        }
                                    })
                            }
                            // The success events are logged right after dispatch and do not wait
                            // for the dialog's answer.
                            bundle.put("ent", ent)
                            bundle.put("status", 200)
                            TKLog.logEvent("lesson_type_query_suc", bundle)
                            TKLog.reportEvent(9152, bundle)
                        } else {
                            TKLog.logEvent("lesson_type_query_fail", bundle)
                            TKLog.logError("NewClassRoom", "response data invalid !!!")
                            RendavelToastUtils.showLENGTH_SHORT("server error")
                            bundle.put("error", "response data invalid")
                            bundle.put("status", 0)
                            TKLog.reportEvent(9152, bundle)
                        }
                    } else {
                        // Error code -2 is treated as final, with no domain retry, and its message
                        // is shown to the user.
                        if (task.result.errorCode == -2) {
                            XCProgressHUD.dismiss(activity)
                            bundle.put("msg", task.result.errorMessage())
                            TKLog.logEvent("lesson_type_query_fail", bundle)
                            RendavelToastUtils.showLENGTH_SHORT(task.result.errorMessage())
                            bundle.put("error", task.result.errorMessage())
                            bundle.put("status", 0)
                            TKLog.reportEvent(9152, bundle)
                        } else {
                            // 依次切换备用域名重试，全部失败后放弃
                            if (retryTimes >= ServerUrlUtil.getDefaultSubServers().size) {
                                XCProgressHUD.dismiss(activity)
                                // The parent activity is finished on this final failure only when
                                // the option asks for it.
                                if (option!!.bFinishedParentActivityAfterStart) {
                                    activity.finish()
                                }
                                TKLog.logEvent("lesson_type_query_fail", bundle)
                                TKLog.logError("NewClassRoom", "request fail with all domains")
                                RendavelToastUtils.showLENGTH_SHORT(task.result.errorMessage())
                                val param = Param()
                                param.put("reason", "lesson_type_query_fail")
                                param.put("msg", task.result.errorMessage())
                                ThirdPartySiteChecker.getInstance().check(param)
                                bundle.put("error", "request fail with all domains")
                                bundle.put("status", 0)
                                TKLog.reportEvent(9152, bundle)
                            } else {
                                // The retry uses an absolute URL made from the sub-server base
                                // plus the API path; the index is used first and incremented after
                                // the request is issued.
                                mBaseUrl = ServerUrlUtil.httpsUrlWithSubServer(
                                    "",
                                    ServerUrlUtil.getDefaultSubServers()[retryTimes]
                                )
                                ClassroomOperation.checkLessonBase(
                                    activity,
                                    option!!.mClassId,
                                    "$mBaseUrl$API_LESSON_BASE_CHECK",
                                    "lessonid",
                                    this
                                )
                                ++retryTimes
                            }
                        }
                    }
                }
            })
    }

    /**
     * 新版课堂入口
     */
    private fun openNew(
        activity: Activity,
        option: ClassRoomOption,
        roomId: Long,
        lessonId: Long,
        cType: Int
    ) {
        // Everything the classroom route needs is packed into this Param, and the same Param is
        // then logged as room_enter.
        val param = Param()
        param.put("lessonId", lessonId)
        param.put("roomId", roomId)
        param.put("classroomVersion", cType)
        param.put("isParent", option.isParent)
        param.put("extra", option.extra)
        //新课堂是否使用离线脚本
        val offlinePackage = OfflinePackageHelper.useOfflinePackage(cType)
        //课堂类型 1: 解压后的离线包； 0： 线上下发
        param.put("classroomType", if (offlinePackage) 1 else 0)
        // The route is told "finish" or "keep", and the same flag also finishes the activity here
        // once the route returns.
        param.put(
            "parentActivity",
            if (option!!.bFinishedParentActivityAfterStart) "finish" else "keep"
        )
        // The route's result is stored in the Param before logging, so room_enter records whether
        // the open went through.
        param.put(
            "result",
            RouterConstants.openUrl(activity, "/classroom/service/open/classroom", param).result
        )
        TKLog.logEvent("room_enter", param)
        if (option!!.bFinishedParentActivityAfterStart) {
            activity.finish()
        }
    }

    /**
     * 老版课堂入口
     */
    private fun openOld(activity: Activity, option: ClassRoomOption?) {
        XCProgressHUD.show(activity)
        val path: String
        val key: String
        // Official courses use the section lesson detail, single classes the classroom lesson
        // detail (both keyed by lessonid), and other types the class lesson detail keyed by
        // classid.
        when (option!!.mCourseType) {
            CourseType.kOfficialClass -> {
                path = "/ugc/curriculum/section/lesson/detail"
                key = "lessonid"
            }
            CourseType.kSingleClass -> {
                path = "/ugc/curriculum/classroom/lesson/detail"
                key = "lessonid"
            }
            else -> {
                path = "/ugc/curriculum/class/lesson/detail"
                key = "classid"
            }
        }

        val bundle = Param()
        bundle.put("lessonid", option!!.mClassId)
        TKLog.logEvent("lesson_detail_fetch", bundle)
        ClassroomOperation.getCourseClassLesson(
            activity,
            option!!.mClassId,
            path,
            key,
            object : ClassroomOperation.OnGetCourseClassLessonListener {
                // On a fetch error the HUD is dismissed, the message is shown, and the parent is
                // finished only if the option requests it.
                override fun onError(msg: String) {
                    TKLog.logEvent("lesson_detail_fetch_fail", bundle)
                    val param = Param()
                    param.put("reason", "lesson_detail_fetch_fail")
                    ThirdPartySiteChecker.getInstance().check(param)
                    XCProgressHUD.dismiss(activity)
                    if (option!!.bFinishedParentActivityAfterStart) {
                        activity.finish()
                    }
                    RendavelToastUtils.showLENGTH_SHORT(msg)
                }

                override fun onGetCourseClassLesson(lesson: Lesson) {
                    TKLog.logEvent("lesson_detail_fetch_suc", bundle)
                    XCProgressHUD.dismiss(activity)
                    val permissionMap: MutableMap<String?, String?> = HashMap()
                    // keep_activity becomes "true" when the current activity's class name contains
                    // MainActivity or MainPadActivity; a null current activity gives false.
                    val aliasSet =
                        AppLifeMgr.getInstance().getCurrentActivity()?.javaClass?.getCanonicalName()
                            ?.contains("MainActivity")
                        ?: false
                    val padAliasSet =
                        AppLifeMgr.getInstance().getCurrentActivity()?.javaClass?.getCanonicalName()
                            ?.contains("MainPadActivity") ?: false

                    permissionMap["keep_activity"] = (aliasSet || padAliasSet).toString()

                    // ClassRoomActivity starts only when both microphone and camera are granted; a
                    // denial is just logged, and the parent activity is kept.
                    PermissionUtil.requestPermission(
                        activity,
                        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                        permissionMap
                    ) { granted ->
                        if (granted) {
                            val intent =
                                Intent(activity, ClassRoomActivity::class.java)
                            // The fetched Lesson is passed to the classroom under the key
                            // "ExtraKeyLesson".
                            intent.putExtra("ExtraKeyLesson", lesson)
                            activity.startActivity(intent)
                            if (option!!.bFinishedParentActivityAfterStart) activity.finish()
                        } else {
                            TKLog.logInfo(
                                "enter_classroom",
                                "permission request failed, lessionid: " + option!!.mClassId
                            )
                        }
                    }
                }
            })
    }

    /**
     * Returns this so the call can be chained before build.
     */
    fun setOfficial(isOfficial: Boolean): ClassroomActivityBuilder {
        this.isOfficial = isOfficial
        return this
    }

    companion object {
        private const val API_LESSON_BASE_CHECK = "/ugc/curriculum/multiroom/lesson/basecheck"
        const val OPEN_DURATION: Long = 1000
        /**
         * Shared by every builder instance and compared against OPEN_DURATION in milliseconds.
         */
        var lastOpenTime: Long = 0
    }
}
