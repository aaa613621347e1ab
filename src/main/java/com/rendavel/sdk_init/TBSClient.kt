/*
 * Replaces the TBS SDK's log client so that its info, debug, warning, verbose and error lines
 * could be forwarded to TKLog under TbsInitProvider.TBS_TAG as "tag:msg". needLog returns false
 * for every tag, so each method drops its line.
 */
package com.rendavel.sdk_init

import android.content.Context

import com.tencent.smtt.utils.TbsLogClient
import com.obvalia.log.TKLog

class TBSClient(context: Context?) : TbsLogClient(context) {

    /**
     * Single gate for all five methods; the tag is accepted but not inspected.
     */
    private fun needLog(tag: String?): Boolean {
        return false
    }

    override fun i(tag: String, msg: String) {
        if (needLog(tag))
            TKLog.logInfo(TbsInitProvider.TBS_TAG, "$tag:$msg")
    }

    override fun d(tag: String, msg: String) {
        if (needLog(tag))
            TKLog.logInfo(TbsInitProvider.TBS_TAG, "$tag:$msg")
    }

    override fun w(tag: String, msg: String) {
        if (needLog(tag))
            TKLog.logInfo(TbsInitProvider.TBS_TAG, "$tag:$msg")
    }

    override fun v(tag: String, msg: String) {
        if (needLog(tag))
            TKLog.logInfo(TbsInitProvider.TBS_TAG, "$tag:$msg")
    }

    override fun e(tag: String, msg: String) {
        if (needLog(tag))
            // Only e uses logError; the other four go to logInfo.
            TKLog.logError(TbsInitProvider.TBS_TAG, "$tag:$msg")
    }
}
