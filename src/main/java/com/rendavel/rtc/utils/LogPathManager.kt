/*
 * Builds a fresh per-session SDK log directory name ending in an engine tag, and later recovers
 * the room id and SDK type from the uploaded zip's name to log an upload event.
 */
package com.rendavel.rtc.utils

import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.utils.LogEx
import com.obvalia.utils.storage.AppStoragePaths
import java.util.Random

object LogPathManager {
    /**
     * 获取 Sdk 日志存储文件夹
     * @return 日志目录
     */
    fun getLogFileDir(engineType: Int, roomId: Long, uid: Long): String {
        // Example: room 12, uid 34, engine 3 gives 12_34_<millis>_<0-9999>_seminar_zego, so the
        // room id comes first.
        val logFileName = (roomId.toString() + "_"
                + uid + "_"
                + System.currentTimeMillis() + "_"
                + Random().nextInt(10000) + "_" + when (engineType) {
            4 -> "seminar_tencent"
            3 -> "seminar_zego"
            else -> "seminar"
        })
        return AppStoragePaths.fileCacheRootDir() + "sdklogfiles/" + logFileName + "/"
    }

    /**
     * 上传sdk 日志文件 tklog
     */
    internal fun logFileUpload(uri: String?, fileName: String) {
        // Any other suffix, including plain seminar, is reported as agora.
        val sdkType = if (fileName.endsWith("seminar_zego.zip")) {
            "zego"
        } else if (fileName.endsWith("seminar_tencent.zip")) {
            "tencent"
        } else {
            "agora"
        }
        val param = Param()
        // The text before the first underscore is the room id under the naming above.
        param.put("roomid", fileName.split("_")[0])
        param.put("uri", uri)
        param.put("sdkType", sdkType)
        TKLog.logEvent("RtcLogUpload", param)
        LogEx.info("upload log file $fileName")
    }

}
