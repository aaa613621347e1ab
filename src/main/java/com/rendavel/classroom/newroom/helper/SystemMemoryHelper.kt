package com.rendavel.classroom.newroom.helper

import android.app.ActivityManager
import android.content.Context

/** The device's memory as the classroom's abnormality check reads it. */
class SystemMemoryHelper {
    companion object {
        /** Whether the system reports itself low on memory. */
        fun isMemoryFew(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            return info.lowMemory
        }
    }
}
