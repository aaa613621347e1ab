package com.obvalia.utils

import android.util.Log

/**
 * App-wide debug log. Every line goes to logcat under [TAG] while logging is enabled.
 * The one-letter names are the short forms used by older callers: a = debug, b = info.
 */
object LogEx {
    private const val TAG = "LogEx"

    @Volatile
    private var enabled = true

    @JvmStatic
    fun setLogEnabled(enable: Boolean) {
        enabled = enable
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        enabled = debug
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    private fun print(priority: Int, msg: String?) {
        if (enabled) {
            Log.println(priority, TAG, msg ?: "null")
        }
    }

    @JvmStatic
    fun log(msg: String?) = print(Log.DEBUG, msg)

    @JvmStatic
    fun d(msg: String?) = print(Log.DEBUG, msg)

    @JvmStatic
    fun debug(msg: String?) = print(Log.DEBUG, msg)

    @JvmStatic
    fun info(msg: String?) = print(Log.INFO, msg)

    @JvmStatic
    fun warn(msg: String?) = print(Log.WARN, msg)

    @JvmStatic
    fun error(msg: String?) = print(Log.ERROR, msg)
}
