/*
 * Writes a "reboot" entry with a new JsonResult each time a broadcast reaches this receiver; the
 * context and intent are never read.
 */
package cn.obvalia.talk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import infra.util.log.ClassRoomLogger
import infra.util.log.JsonResult

class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        ClassRoomLogger.log("reboot", JsonResult())
    }
}
