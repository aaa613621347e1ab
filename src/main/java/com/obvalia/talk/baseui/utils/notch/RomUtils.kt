package com.obvalia.talk.baseui.utils.notch

import android.os.Build

/**
 * Which phone maker's system the app runs on, read from Build.MANUFACTURER.
 */
object RomUtils {
    private fun isMaker(vararg names: String): Boolean =
        names.any { Build.MANUFACTURER.equals(it, ignoreCase = true) }

    @JvmStatic
    fun isHuawei(): Boolean = isMaker("HUAWEI", "HONOR")

    @JvmStatic
    fun isXiaomi(): Boolean = isMaker("Xiaomi")

    @JvmStatic
    fun isVivo(): Boolean = isMaker("vivo")

    @JvmStatic
    fun isOppo(): Boolean = isMaker("OPPO")
}
