/*
 * Classroom module initializer that only logs during preInitialize. delayInitialize first creates
 * the one-minute alert manager. When given an Application, it starts statistics on a pool thread
 * and installs a reporter that posts JSON through HttpEngine, then sets up offline packages and
 * routes their push messages. It always finishes by uploading abnormality records and reporting a
 * launch event.
 */
package com.rendavel.classroom

import android.app.Application
import android.content.Context
import cn.cydevex.offlinepackage.OfflinePkgManager
import cn.weldalor.push.distribute.PushMessageHandler
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.rendavel.classroom.base.helper.NewClassRoomLargeHelper
import com.rendavel.classroom.helper.LessonOneMinuteAlertManager
import com.rendavel.classroom.performance.AbnormalityMonitor
import com.rendavel.classroom.statistics.RendaVelStatistics
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.log.util.IStatisticsReporter
import com.obvalia.log.util.LoggerReporterUtils
import com.obvalia.network.HttpEngine
import com.obvalia.network.util.ThreadPool
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.utils.LogEx
import org.json.JSONObject

class ClassRoomInitializer : IAutoInitializer {
    override fun delayInitialize(context: Context) {
        LessonOneMinuteAlertManager.instance()

        if (context is Application) {
            // This runs on a pool thread, so statistics setup and the reporter assignment may
            // finish after the rest of delayInitialize has returned.
            ThreadPool.getExecutor().execute {
                RendaVelStatistics.initStatistics(context)
                LoggerReporterUtils.statisticsReporter = object : IStatisticsReporter {
                    override fun reportStatistics(
                        url: String,
                        data: JSONObject,
                        success: () -> Unit,
                        failed: () -> Unit
                    ) {
                        // Each HTTP response calls exactly one of the two callbacks, chosen by its
                        // success flag.
                        HttpEngine.getInstance().postJson(url, data) {
                            if (it.success) success.invoke()
                            else failed.invoke()
                        }
                    }
                }
            }

            // The key stays empty unless the large-classroom helper is enabled, and a null key
            // from getSdkKey is turned into an empty string when passed to init.
            var dxsSdkKey: String? = ""
            if (NewClassRoomLargeHelper.isEnabled(context))
                dxsSdkKey = NewClassRoomLargeHelper.getSdkKey(context)
            OfflinePkgManager.init(ServerUrlUtil.isProductEnv(), dxsSdkKey ?: "")
            // Push messages of type "offline_package" are forwarded unchanged to
            // OfflinePkgManager.
            PushMessageHandler.register("offline_package") { jsonObject: JSONObject ->
                OfflinePkgManager.handlePushMessage(
                    jsonObject
                )
            }

        }

        // These calls run for any Context, including one that is not an Application.
        AbnormalityMonitor.uploadRecordInf()
        TKLog.report("launch", Param())
    }

    override fun preInitialize(context: Context) {
        LogEx.log("RendaVel Classroom Initialize")
    }
}
