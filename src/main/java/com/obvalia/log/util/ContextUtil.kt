/*
 * Holds one process-wide Context that any caller may set or read; it stays null until assigned.
 */
package com.obvalia.log.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object ContextUtil {
    var context: Context? = null
}
