/*
 * Decides from window size whether the large-screen login layout applies, and exposes its base
 * height.
 */
package com.obvalia.junior_login.ui

import kotlin.math.min

/**
 * 登录界面尺寸适配
 */
object LoginScreenAdaptation {
    /** 大屏判定：短边达到 600dp */
    private const val LARGE_SCREEN_MIN_WIDTH_DP = 600

    /** 大屏版式基准高度 dp */
    const val LARGE_SCREEN_BASE_HEIGHT_DP = 768f

    /**
     * Both sides must be positive and the shorter one at least 600, so 800x600 counts and 1024x599
     * does not.
     */
    fun isLargeScreenWindow(widthDp: Int, heightDp: Int): Boolean =
        widthDp > 0 && heightDp > 0 && min(widthDp, heightDp) >= LARGE_SCREEN_MIN_WIDTH_DP
}
