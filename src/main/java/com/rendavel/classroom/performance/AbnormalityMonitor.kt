/*
 * Keeps a snapshot of the current class parameters in the app key-value store and later uploads it
 * once as log event 9009. recordInfo overwrites the snapshot, clearInfo blanks it, and
 * uploadRecordInf reads and blanks it on a new thread before parsing and sending it.
 */
package com.rendavel.classroom.performance

import android.text.TextUtils
import com.rendavel.classroom.base.helper.NewClassRoomHelper
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONObject

/**
 * 记录一些课堂异常数据
 */
class AbnormalityMonitor {

    companion object {

        private const val CLASS_ROOM_INFO_KEY = "class_room_info"

        fun clearInfo() {
            AppKeyValueStore.putString(CLASS_ROOM_INFO_KEY, "")
        }

        fun recordInfo() {
            AppKeyValueStore.putString(CLASS_ROOM_INFO_KEY, NewClassRoomHelper.fillClassParams(null).toString())
        }

        fun uploadRecordInf() {
            Thread {
                val store = AppKeyValueStore.getString(CLASS_ROOM_INFO_KEY, "")
                // Clearing before parsing means a snapshot that fails to parse or upload is
                // dropped, not retried on a later call.
                clearInfo()
                if (!TextUtils.isEmpty(store)) {
                    try {
                        val jsonObject = JSONObject(store!!)
                        TKLog.uploadEvent(9009, Param.fromJson(jsonObject))
                    } catch (e: Throwable) {
                        // Parse or upload errors are only printed, never rethrown from the thread.
                        e.printStackTrace()
                    }
                }
            }.start()
        }
    }

}
