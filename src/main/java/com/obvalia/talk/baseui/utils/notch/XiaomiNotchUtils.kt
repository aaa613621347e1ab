package com.obvalia.talk.baseui.utils.notch

import android.annotation.SuppressLint
import android.content.Context

/**
 * Xiaomi's notch check: the system property ro.miui.notch is 1 on phones with a notch.
 */
object XiaomiNotchUtils {
    @SuppressLint("PrivateApi")
    @JvmStatic
    fun hasNotch(context: Context): Boolean = try {
        val properties = context.classLoader.loadClass("android.os.SystemProperties")
        val getInt = properties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
        getInt.invoke(properties, "ro.miui.notch", 0) as Int == 1
    } catch (e: Exception) {
        false
    }
}
