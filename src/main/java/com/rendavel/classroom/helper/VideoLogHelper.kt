/*
 * Writes video setup messages to TKLog under "VideoLog", wrapped in a fixed prefix.
 */
package com.rendavel.classroom.helper

import com.obvalia.log.TKLog
import java.util.Locale

object VideoLogHelper {

    private val tag = "InitClassroomVideo -> %s"

    fun log(message: String) {
        TKLog.info("VideoLog", String.format(Locale.getDefault(), tag, message))
    }
}
