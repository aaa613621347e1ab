/*
 * Turns numeric room error codes into what the user sees in a classroom activity: a toast, a
 * dialog that cannot be dismissed, or closing the app. Every code except 1 can also record a
 * NetworkEvent client action on the room. The caller passes a nullable ClassRoom; when it is null,
 * log upload and event recording are skipped. The caller also passes a Handler for delayed work
 * and a getter/setter pair that keeps the audio-permission flag outside this object. Any code not
 * listed here has no effect.
 */
package com.rendavel.classroom.old.classroomtasks

import android.app.Activity
import android.os.Handler

import cn.weldalor.im.chat.utils.LocalIdCreator

import com.rendavel.classroom.R
import com.rendavel.classroom.old.manager.ClassRoom
import com.rendavel.classroom.old.model.ClassroomAction
import com.rendavel.classroom.old.model.ClassroomNetworkErr
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.dialog.SDAlertDlg

object ClassroomErrorUtils {

    fun onRoomError(activity: Activity, code: Int, msg: String?, classRoom: ClassRoom?, handler: Handler, isLessonStarted: Boolean, checkAudioPermissionDenied: () -> Boolean, setAudioPermissionDenied: (Boolean) -> Unit) {

        when (code) {
            1 -> {
                RendavelToastUtils.showLENGTH_SHORT(msg)
                // The log upload is scheduled before the activity finishes and the process exits,
                // so it is queued while the room object is still usable.
                classRoom?.scheduleUploadLog()
                val param = Param()
                param.put("reason", msg)
                TKLog.report("exit_app", param)
                activity.finish()
                // exitApp runs 500 ms later on the caller's handler, after finish() has already
                // been requested on the activity.
                handler.postDelayed({
                    AndroidPlatformUtil.exitApp()
                }, 500)
            }
            2 -> {
                // setCancelable(false) blocks back-press dismissal, so only the dialog's confirm
                // callback uploads the log and finishes the activity.
                SDAlertDlg.showDlg(activity.getString(R.string.H), activity, {
                    classRoom?.scheduleUploadLog()
                    activity.finish()
                })?.setCancelable(false)

                // The event timestamp is currentTimeMillis divided by 100, so it counts 100 ms
                // units. The payload is the error JSON with the AgoraErr type, the raw msg and an
                // empty third field.
                classRoom?.addClientEvent(ClassroomAction(
                        AccountImpl.getImpl().userId,
                        LocalIdCreator.getInstance().localId,
                        ClassroomAction.ClassroomOperationType.NetworkEvent,
                        System.currentTimeMillis() / 100,
                        ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, msg, "").toJson()))
            }
            3 -> {
                // The external flag makes this case one-shot. After it is set to true, later code
                // 3 calls show nothing and record nothing until the caller clears the flag.
                if (!checkAudioPermissionDenied()) {
                    setAudioPermissionDenied(true)
                    RendavelToastUtils.showLENGTH_SHORT(R.string.o)
                    classRoom?.addClientEvent(ClassroomAction(
                            AccountImpl.getImpl().userId,
                            LocalIdCreator.getInstance().localId,
                            ClassroomAction.ClassroomOperationType.NetworkEvent,
                            System.currentTimeMillis() / 100,
                            ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, "声网：未获得声音权限", "").toJson()))
                }
            }
            4 -> {
                RendavelToastUtils.showLENGTH_LONG(msg)
                // This is the only case typed as a server error, and it carries the tick path as
                // the third field instead of an empty string.
                classRoom?.addClientEvent(ClassroomAction(
                        AccountImpl.getImpl().userId,
                        LocalIdCreator.getInstance().localId,
                        ClassroomAction.ClassroomOperationType.NetworkEvent,
                        System.currentTimeMillis() / 100,
                        ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.RendaVelServerErr, msg, "/rtc/multi/room/tick").toJson()))
            }
            101 -> {
                //声音太小
                if (isLessonStarted) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.q)
                    classRoom?.addClientEvent(ClassroomAction(
                            AccountImpl.getImpl().userId,
                            LocalIdCreator.getInstance().localId,
                            ClassroomAction.ClassroomOperationType.NetworkEvent,
                            System.currentTimeMillis() / 100,
                            ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, "声网：声音太小", "").toJson()))
                }
            }
            5 -> {
                // The message resource depends on BaseApp.isParentBuild(). The cancel button is
                // hidden and the dialog is not cancelable, so confirming is the only way out.
                SDAlertDlg.showDlg(activity.getString(if (BaseApp.isParentBuild()) R.string.s else R.string.r), activity, {
                    classRoom?.scheduleUploadLog()
                    activity.finish()
                })?.setCancelVisible(false)?.setCancelable(false)?.setConfirmText(activity.getString(R.string.B0))?.setConfirmColor(R.color.G)

                classRoom?.addClientEvent(ClassroomAction(
                        AccountImpl.getImpl().userId,
                        LocalIdCreator.getInstance().localId,
                        ClassroomAction.ClassroomOperationType.NetworkEvent,
                        System.currentTimeMillis() / 100,
                        ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, "声网：手机正在打电话", "").toJson()))
            }
        }
    }
}
