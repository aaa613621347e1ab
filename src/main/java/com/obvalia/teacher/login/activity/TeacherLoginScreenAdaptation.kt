/*
 * Treats a window as large when its shorter side reaches 600 dp.
 */
package com.obvalia.teacher.login.activity

/**
 * 老师端登录页屏幕分级适配：短边 dp 达到阈值视为平板/大屏。
 */
object TeacherLoginScreenAdaptation {

    private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

    const val LARGE_SCREEN_BASE_HEIGHT_DP = 768f

    @JvmStatic
    fun isLargeScreenWindow(widthDp: Int, heightDp: Int): Boolean {
        if (widthDp <= 0 || heightDp <= 0) return false
        // For example, 1024 by 600 gives 600, so true.
        return minOf(widthDp, heightDp) >= LARGE_SCREEN_MIN_WIDTH_DP
    }
}
