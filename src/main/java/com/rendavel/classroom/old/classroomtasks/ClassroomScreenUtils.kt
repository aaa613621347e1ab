/*
 * Works out pixel sizes for the classroom layout from screen sides, status bar height and
 * dimension resources. The landscape helpers derive a content box and fit a 15:8 material area
 * inside it, or use the whole box for multi-student rooms. calculatePortraitModeScales fills the
 * portrait whiteboard size, video size and video margin fields. Those fields stay 0 until it runs,
 * so the floating-view sizes depend on calling it first.
 */
package com.rendavel.classroom.old.classroomtasks

import android.content.Context

import cn.cydevex.ResourcesUtils

import com.rendavel.classroom.R
import com.obvalia.utils.AndroidPlatformUtil

/**
 * 课堂屏幕尺寸计算工具类
 */
object ClassroomScreenUtils {

    private var portraitModeVideoScale = 0

    var portraitModeWhiteBoardWidth = 0
        private set

    var portraitModeWhiteBoardHeight = 0
        private set

    var portraitModeVideoMargin = 0
        private set

    /**
     * Content height is the short side minus a bottom dimension and the content top, which is a
     * top dimension plus the status bar.
     */
    private fun getContentHeight(context: Context) = AndroidPlatformUtil.getScreenShortSide(context) - ResourcesUtils.getDimension(context, R.dimen.b).toInt() - getContentTop(context)

    private fun getContentTop(context: Context) = ResourcesUtils.getDimension(context, R.dimen.m).toInt() + AndroidPlatformUtil.getStatusBarHeight(context)

    /**
     * The long side loses the same side margin twice, once for each edge.
     */
    private fun getContentWidth(context: Context) = AndroidPlatformUtil.getScreenLongSide(context) - ResourcesUtils.getDimension(context, R.dimen.f).toInt() - ResourcesUtils.getDimension(context, R.dimen.f).toInt()

    fun portraitModeAvailableWidth(context: Context) = AndroidPlatformUtil.getScreenShortSide(context)

    val videoScaleInPortraitMode: Int
        get() = portraitModeVideoScale

    fun getFloatingViewCloseButtonExtraHeight(context: Context) = ResourcesUtils.getDimension(context, R.dimen.i).toInt()

    fun getFloatingVideoViewWidth(whiteBoardFloatRatio: Double): Int {
        // A ratio of 0.001 or less is treated as unset, and the fallback is 23/96 of the
        // whiteboard width. For example, 1080 gives 258.
        return if (whiteBoardFloatRatio > 0.001) {
            (portraitModeWhiteBoardWidth * whiteBoardFloatRatio).toInt()
        } else {
            portraitModeWhiteBoardWidth * 23 / 96
        }
    }

    fun getFloatingVideoViewHeight(context: Context, whiteBoardFloatRatio: Double): Int {
        // The video area is square, with the close-button strip added below it.
        return getFloatingVideoViewWidth(whiteBoardFloatRatio) + getFloatingViewCloseButtonExtraHeight(context)
    }

    fun getMaterialContentHeight(context: Context, isMultiStudent: Boolean): Int {
        if (isMultiStudent) {
            return getContentHeight(context)
        }

        val contentHeight = getContentHeight(context)
        val contentWidth = getContentWidth(context)
        // Single-student material is fitted to 15:8. For example, a 1800×1000 content box gives
        // 15000 > 14400, so the height becomes 960. The width check on 247 keeps 1800, and the top
        // on 237 is offset by (1000-960)/2 = 20.
        return if (contentHeight * 15 > contentWidth * 8) {
            contentWidth * 8 / 15
        } else {
            contentHeight
        }
    }

    fun getMaterialContentTop(context: Context, isMultiStudent: Boolean): Int {
        return getContentTop(context) + (getContentHeight(context) - getMaterialContentHeight(context, isMultiStudent)) / 2
    }

    fun getMaterialContentWidth(context: Context, isMultiStudent: Boolean): Int {
        if (isMultiStudent) {
            return getContentWidth(context)
        }

        val contentHeight = getContentHeight(context)
        val contentWidth = getContentWidth(context)
        return if (contentHeight * 15 < contentWidth * 8) {
            contentHeight * 15 / 8
        } else {
            contentWidth
        }
    }

    fun calculatePortraitModeScales(context: Context) {
        val availableWidth = portraitModeAvailableWidth(context)
        val height43 = availableWidth * 3 / 4
        val videoTop = ResourcesUtils.getDimension(context, R.dimen.p).toInt()
        val videoBottom = ResourcesUtils.getDimension(context, R.dimen.s).toInt()
        val portraitVideoMarginBottom = ResourcesUtils.getDimension(context, R.dimen.k).toInt()

        // This is the vertical space left for video when the whiteboard takes the full width at
        // 4:3.
        val videoSizeWithHeight430 = AndroidPlatformUtil.getScreenLongSide(context) - AndroidPlatformUtil.getStatusBarHeight(context) - videoTop - videoBottom - height43 - portraitVideoMarginBottom
        // If that leftover is wider than 5/16 of the width, the whiteboard keeps full width.
        // Otherwise, the video is fixed at 5/16 of the width and the whiteboard shrinks, keeping
        // 4:3.
        if (videoSizeWithHeight430 * 16 / 5 > availableWidth) {
            // take all the available width
            portraitModeWhiteBoardWidth = availableWidth
            portraitModeWhiteBoardHeight = height43
            portraitModeVideoScale = videoSizeWithHeight430
        } else {
            portraitModeVideoScale = availableWidth * 5 / 16
            portraitModeWhiteBoardHeight = AndroidPlatformUtil.getScreenLongSide(context) - AndroidPlatformUtil.getStatusBarHeight(context) - videoTop - videoBottom - portraitModeVideoScale - portraitVideoMarginBottom
            portraitModeWhiteBoardWidth = portraitModeWhiteBoardHeight * 4 / 3
        }

        val videoMinimalMargin = ResourcesUtils.getDimension(context, R.dimen.f).toInt() * 3
        // Two leftover-sized videos plus the minimum margin of three side margins must fit across
        // the width. For example, with width 1080, leftover 1200 and a margin of 60, the scale
        // becomes (1080-60)/2 = 510.
        if (availableWidth - videoSizeWithHeight430 * 2 < videoMinimalMargin) {
            portraitModeVideoScale = (availableWidth - videoMinimalMargin) / 2
        }
        // The width not used by two videos is split into three equal gaps: left, between and
        // right. In the example above, that gives (1080-1020)/3 = 20.
        portraitModeVideoMargin = (availableWidth - portraitModeVideoScale * 2) / 3
    }
}
