/*
 * Adds classroom handlers to a web bridge and manages a DownloadResourceRegister for a given
 * bridge. registerBridge installs two handlers. registerDownloadResourceWithProgress creates a
 * register for one bridge, and unregisterDownloadResourceWithProgress later detaches it.
 */
package com.rendavel.classroom.component

import android.content.Context
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.classroom.base.bridge.DownloadResourceRegister
import com.rendavel.classroom.base.video.VideoFirstFrameUploadTask
import com.rendavel.web.IWebBridge
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.service.RendaVelWebViewService

import java.lang.ref.WeakReference

import org.json.JSONObject

@Route(
    path = "/classroom/service/web"
)
class RendaVelWebViewServiceImpl : RendaVelWebViewService {

    private var downloadResourceRegister: WeakReference<DownloadResourceRegister>? = null

    override fun init(context: Context?) {

    }

    override fun registerBridge(webBridge: IWebBridge) {
        // Returns the stored appointment info as a JSON object, or an empty one when nothing is
        // stored. It then clears the store, so a second call gets an empty object until new info
        // is saved.
        webBridge.registerHandler("fetech", "appointment") { param, callback ->
            JSONObject().put("stuid", AccountImpl.getImpl().getUserId())
            val s = BaseSPConstants.appointmentInfo
            callback?.onSuccess(Param.fromJson(if (TextUtils.isEmpty(s)) JSONObject() else JSONObject(s)))
            BaseSPConstants.appointmentInfo = ""
            true
        }

        webBridge.registerHandler("classroom", "getVideoFirstFrame") { param, callback ->
            if (param != null && callback != null) {
                val videoUrl = param.getString("url", "")
                if (TextUtils.isEmpty(videoUrl)) {
                    callback.onFailure(
                        com.rendavel.web.bridge.Error(
                            "classroom",
                            "callback invalid",
                            -1
                        )
                    )
                    return@registerHandler false
                }
                VideoFirstFrameUploadTask(videoUrl, callback).execute()
            }
            return@registerHandler true
        }
    }

    override fun registerDownloadResourceWithProgress(webBridge: IWebBridge?) {
        if (webBridge != null) {
            // Each call replaces the previous register, which is held only through a weak
            // reference.
            downloadResourceRegister = WeakReference(DownloadResourceRegister())
            downloadResourceRegister?.get()?.register(webBridge)
        }
    }

    override fun unregisterDownloadResourceWithProgress() {
        // Does nothing when no register was created or its reference has been cleared.
        downloadResourceRegister?.get()?.unregister()
    }
}
