package com.obvalia.utils

import android.content.Context

/**
 * Holds the application context. It shares its slot with [com.obvalia.log.util.ContextUtil],
 * so the log module sees the same context once [init] ran.
 */
object ContextUtil {
    @JvmStatic
    fun init(context: Context) {
        com.obvalia.log.util.ContextUtil.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context = com.obvalia.log.util.ContextUtil.context
        ?: throw IllegalStateException("ContextUtil.init was not called")
}
