package com.rendavel.rtc.utils

import com.obvalia.log.TKLog

/**
 * Camera and engine log lines under the "camera" module: d for debug, e for errors, b for
 * behaviour.
 */
object CameraLog {
    private const val MODULE = "camera"

    @JvmStatic
    fun d(msg: String?) {
        TKLog.debug(MODULE, msg)
    }

    @JvmStatic
    fun e(msg: String?) {
        TKLog.error(MODULE, msg)
    }

    @JvmStatic
    fun b(msg: String?) {
        TKLog.error(MODULE, msg)
    }
}
