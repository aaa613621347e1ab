/*
 * Forwards non-empty text to TKLog: debug and error share one module, behavior text goes into a
 * Param under "msg" in a separate module, and reportBehavior passes straight through.
 */
package com.rendavel.freetalk.utils

import android.text.TextUtils
import com.obvalia.log.Param
import com.obvalia.log.TKLog

object LogUtil {
    private const val DEBUG_MODULE = "FreeTalkDebug"
    private const val BEHAVIOR_MODULE = "FreeTalkBehavior"

    fun debug(debugInfo: String?) {
        // Null and empty strings are dropped silently, so nothing reaches TKLog.
        if (!TextUtils.isEmpty(debugInfo)) {
            TKLog.debug(DEBUG_MODULE, debugInfo)
        }
    }

    fun error(errorInfo: String?) {
        if (!TextUtils.isEmpty(errorInfo)) {
            TKLog.error(DEBUG_MODULE, errorInfo)
        }
    }

    fun behavior(behaviorInfo: String?) {
        if (!TextUtils.isEmpty(behaviorInfo)) {
            val param = Param()
            param.put("msg", behaviorInfo)
            TKLog.behavior(BEHAVIOR_MODULE, param)
        }
    }

    fun reportBehavior() {
        TKLog.reportBehavior()
    }
}
