/*
 * Runnable that logs an info entry under the classroom tag with this room id, lesson id and a
 * blue-screen action.
 */
package com.rendavel.classroom.monitor

import com.obvalia.log.Param
import com.obvalia.log.TKLog

class BlueScreenMonitor(val lessonId: Long, val roomId:Long): Runnable {

    override fun run() {
        val log = Param()
        log.put("roomid", roomId)
        log.put("lessonid", lessonId)
        log.put("action", "blue screen")
        TKLog.info("classroom", log.toString());
    }

}
