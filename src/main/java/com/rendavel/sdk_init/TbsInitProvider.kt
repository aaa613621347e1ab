/*
 * Runs two setup steps of the Tencent X5 web engine on request. "preInit" starts QbSdk
 * pre-initialisation with a callback that logs when core and view init finish. "initX5Environment"
 * applies loader settings, installs a download and install listener and the TBSClient log client,
 * then starts the environment. Both steps use the app-wide Application rather than the activity
 * passed in, and every call returns success without waiting for the SDK.
 */
package com.rendavel.sdk_init

import android.app.Activity

import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.sdk_init.utls.SdkInitLog
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider

@Route(path = "/sdk_init/init/tbs")
class TbsInitProvider : RendaVelProvider() {

    /**
     * Takes no parameters; behaviour depends only on method.
     */
    override fun parseData(param: Param) {

    }

    override fun startService(activity: Activity?): RouteResult {
        if (method == "preInit") {
            SdkInitLog.log("TbsInitProvider preInit")
            QbSdk.preInit(BaseApp.getApplication(), object : QbSdk.PreInitCallback {
                override fun onCoreInitFinished() {
                    TKLog.logInfo(
                        TBS_TAG,
                        "PreInitCallback.onCoreInitFinished --> finished"
                    )
                }

                override fun onViewInitFinished(result: Boolean) {
                    TKLog.logInfo(
                        TBS_TAG,
                        "PreInitCallback.onViewInitFinished --> $result"
                    )
                }

            })
        } else if (method == "initX5Environment") {
            SdkInitLog.log("TbsInitProvider initX5Environment")
            val map: HashMap<String, Any?> = HashMap()
            // Set before initX5Environment below, so the environment starts with these settings.
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)

            QbSdk.setTbsListener(object : TbsListener {
                override fun onDownloadProgress(errorCode: Int) {
                    SdkInitLog.log("onDownloadProgress -->下载X5内核进度：$errorCode; code = $errorCode")
                }

                override fun onInstallFinish(errorCode: Int) {
                    // Logs true only when the code equals 200.
                    SdkInitLog.log("onInstallFinish -->安装X5内核进度：${errorCode == 200}; code = $errorCode")
                }

                override fun onDownloadFinish(errorCode: Int) {
                    TKLog.logInfo(
                        TBS_TAG,
                        "onDownloadFinish -->下载X5内核完成：${if (errorCode == 100) "成功" else "失败"}; code = $errorCode"
                    )
                }
            })

            // Every line sent to this client is dropped, because TBSClient.needLog always returns
            // false.
            QbSdk.setTbsLogClient(TBSClient(BaseApp.getApplication()))

            QbSdk.initX5Environment(
                BaseApp.getApplication(),
                object : QbSdk.PreInitCallback {
                    // The view-init result is ignored here, unlike in preInit.
                    override fun onViewInitFinished(result: Boolean) {

                    }

                    override fun onCoreInitFinished() {
                        SdkInitLog.log("内核初始化完成")
                    }
                })
        }
        return RouteResult(true)
    }

    companion object {
        /**
         * Shared with TBSClient, so both files tag their TKLog lines the same way.
         */
        const val TBS_TAG = "TBS_LOG"
    }
}
