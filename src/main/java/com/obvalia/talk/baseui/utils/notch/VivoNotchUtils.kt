package com.obvalia.talk.baseui.utils.notch

import android.annotation.SuppressLint
import android.content.Context

/**
 * Vivo's notch check: the system class FtFeature reports feature 0x20 (the notch).
 */
object VivoNotchUtils {
    private const val VIVO_NOTCH = 0x00000020

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun hasNotch(context: Context): Boolean = try {
        val feature = context.classLoader.loadClass("android.util.FtFeature")
        feature.getMethod("isFeatureSupport", Int::class.javaPrimitiveType).invoke(feature, VIVO_NOTCH) as Boolean
    } catch (e: Exception) {
        false
    }
}
