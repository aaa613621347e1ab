package com.rendavel.sdk_init.utls

import com.obvalia.log.TKLog

/** The SDK-init steps' log, under one tag. */
object SdkInitLog {
    private const val TAG = "SdkInit"

    @JvmStatic
    fun log(message: String) {
        TKLog.logInfo(TAG, message)
    }
}
