/*
 * Makes a view draggable with one finger by changing one horizontal and one vertical margin of its
 * layout params, and keeps the view's on-screen box inside the screen. The Builder collects the
 * margin direction, an optional listener and the screen orientation. build() constructs the
 * helper, whose init registers it as the view's touch listener, so no handle is returned. DOWN
 * records the finger position and resets the gesture sums. Each MOVE clamps and applies the step
 * from the last applied position and reports the margins; UP either performs a click or reports
 * the final margins.
 */
package com.obvalia.talk.baseui.utils

import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.obvalia.utils.AndroidPlatformUtil
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 视图拖动工具类
 */
class ViewMoveUtil private constructor (
        private val view: View,
        // 以哪边距为标准边距进行设置
        @MarginDirection private val marginDirection: String,
        private var onMarginChangeListener: OnMarginChangeListener?,
        // 屏幕方向
        private var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
) : View.OnTouchListener {
    // 当前移动距离
    private var currentMovementX = 0f
    /**
     * currentMovementX/Y sum the clamped moves applied over the gesture. ACTION_UP compares these
     * sums against 10 px to tell a click from a drag.
     */
    private var currentMovementY = 0f
    // 点击时的坐标
    private var startX = 0f
    private var startY = 0f

    init {
        // 设置触摸事件监听器
        view.setOnTouchListener(this)
    }

    /**
     * Returns false for a tap (raised here through performClick), for CANCEL and for unlisted
     * actions; every other path, including a MOVE under the threshold and the end of a drag,
     * returns true.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The raw action is compared without masking, so any action other than DOWN, MOVE, UP and
        // CANCEL goes to the final branch.
        when (event?.action) {
            // 手指按下
            MotionEvent.ACTION_DOWN -> {
                // Reset for each gesture, so the click-versus-drag test at UP sees only this
                // gesture's moves.
                currentMovementX = 0f
                currentMovementY = 0f
                // Raw screen coordinates are used, so the delta does not shift as the view itself
                // moves under the finger.
                startX = event.rawX
                startY = event.rawY
            }

            // 手指移动
            MotionEvent.ACTION_MOVE -> {
                // 移动距离
                var movementX = event.rawX - startX
                // The delta is measured from the last applied position, not from the gesture
                // start, because startX/startY are moved forward after each applied step.
                var movementY = event.rawY - startY

                // 横屏时交换屏幕宽高
                var screenWidth = AndroidPlatformUtil.getScreenWidth(view.context)
                var screenHeight = AndroidPlatformUtil.getScreenHeight(view.context)
                // Only the exact LANDSCAPE constant swaps the two sizes; any other orientation
                // value keeps the width and height as returned.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    screenWidth = AndroidPlatformUtil.getScreenHeight(view.context)
                    screenHeight = AndroidPlatformUtil.getScreenWidth(view.context)
                }

                // 当前view的坐标
                val location = IntArray(2)
                // Clamping uses the view's current top-left corner on screen; the margins are not
                // read here.
                view.getLocationOnScreen(location)
                val viewX = location[0]
                val viewY = location[1]
                val viewWidth = view.width
                val viewHeight = view.height
                // A rightward step is cut so the right edge lands on the screen width. With width
                // 1080, viewX 900, view width 150 and a step of 50, 900+150+50=1100 exceeds 1080,
                // so the step becomes 1080-900-150=30.
                if (movementX > 0) { // 向右
                    if (viewX + viewWidth + movementX > screenWidth) {
                        // 右边超出最大宽度
                        movementX = (screenWidth - viewX - viewWidth).toFloat()
                    }
                } else if (movementX < 0) { // 向左
                    // A leftward step is cut to end at x=0: with viewX 20 and a step of -50, 20-50
                    // is below 0, so the step becomes -20.
                    if (viewX + movementX < 0 ) {
                        // 左边超出最小宽度
                        movementX = viewX * -1f
                    }
                }
                // The vertical clamp mirrors the horizontal one, using the screen height and the
                // view's top.
                if (movementY > 0) {// 向下
                    if (viewY + viewHeight + movementY > screenHeight) {
                        // 底部超出最大高度
                        movementY = (screenHeight - viewY - viewHeight).toFloat()
                    }
                } else if (movementY < 0) { //向上
                    if (viewY + movementY < 0) {
                        // 顶部超出最小高度
                        movementY = viewY * -1f
                    }
                }

                // 移动超过10才认为拖动事件;否则认为是点击事件
                if (Math.abs(movementX) > 10 || Math.abs(movementY) > 10) {
                    // 累加移动距离
                    currentMovementX += movementX
                    // Only steps where one axis passed 10 px reach here. Smaller ones leave
                    // startX/startY unchanged, so a slow drag keeps growing against the same
                    // anchor until it crosses 10 and is then applied as one step.
                    currentMovementY += movementY
                    // 修改视图坐标
                    val layoutParams =  view.layoutParams
                    // With any other layout params type, the step is still summed and the anchor
                    // still advanced, but the view does not move and no listener is called.
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        // Left and top margins grow with the step, while right and bottom margins
                        // shrink, since moving right or down leaves less space on those sides. For
                        // example, RightBottom with a step of (30, -20) gives rightMargin -30 and
                        // bottomMargin +20.
                        when(marginDirection) {
                            MarginDirection.MARGIN_DIRECTION_LEFT_TOP -> {
                                layoutParams.leftMargin += movementX.toInt()
                                layoutParams.topMargin += movementY.toInt()
                            }
                            MarginDirection.MARGIN_DIRECTION_LEFT_BOTTOM -> {
                                layoutParams.leftMargin += movementX.toInt()
                                layoutParams.bottomMargin -= movementY.toInt()
                            }
                            MarginDirection.MARGIN_DIRECTION_RIGHT_TOP -> {
                                layoutParams.rightMargin -= movementX.toInt()
                                layoutParams.topMargin += movementY.toInt()
                            }
                            else -> {
                                // This branch also takes RightBottom and any string outside the
                                // four constants, since the source-only annotation checks no
                                // values at run time.
                                layoutParams.rightMargin -= movementX.toInt()
                                layoutParams.bottomMargin -= movementY.toInt()
                            }
                        }

                        // Reassigning the params makes the view request a new layout with the
                        // changed margins.
                        view.layoutParams = layoutParams
                        view.parent.requestLayout()
                        // The listener gets all four margins after each applied step, including
                        // the two this direction does not change.
                        onMarginChangeListener?.onActionMove(
                                layoutParams.leftMargin,
                                layoutParams.topMargin,
                                layoutParams.rightMargin,
                                layoutParams.bottomMargin,
                        )
                    }
                    // 更新手指起始位置
                    startX = event.rawX
                    // Moving the anchor to the current finger position makes the next delta
                    // relative to this applied step.
                    startY = event.rawY

                    // 表示消耗触摸事件
                    return true
                }
            }

            // 手指抬起
            MotionEvent.ACTION_UP -> {
                // 移动距离小于10，才认为是点击事件
                if (Math.abs(currentMovementX) < 10 && Math.abs(currentMovementY) < 10) {
                    // A gesture with no applied step leaves both sums at 0 and counts as a tap
                    // here.
                    v?.performClick()
                    return false
                } else {
                    val layoutParams =  view.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        // Final margins are reported only after a drag, and only when the params
                        // carry margins.
                        onMarginChangeListener?.onActionUp(
                                layoutParams.leftMargin,
                                layoutParams.topMargin,
                                layoutParams.rightMargin,
                                layoutParams.bottomMargin
                        )
                    }
                }
            }

            // A cancelled gesture is no tap.
            MotionEvent.ACTION_CANCEL -> {
                return false
            }

            else -> {
                // 点击事件
                v?.performClick()
                // Unlisted actions, such as a second finger going down or up, are treated as a
                // click here.
                return false
            }
        }
        // 表示消耗触摸事件
        return true
    }

    /**
     * 构建者
     */
    class Builder(
            private val view: View
    ) {
        // 默认以左上角边距为标准设置
        private var marginDirection = MarginDirection.MARGIN_DIRECTION_LEFT_TOP
        /**
         * Stays null unless set; the helper then moves the view without reporting.
         */
        private var onMarginChangeListener: OnMarginChangeListener? = null
        // 屏幕方向
        private var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        /**
         * 设置标准边距方向
         */
        fun setMarginDirection(@MarginDirection marginDirection: String) : Builder {
            // Any String is accepted here; the annotation is only checked in source.
            this.marginDirection = marginDirection
            return this
        }

        /**
         * 设置边距变化监听器
         */
        fun setOnMarginChangeListener(onMarginChangeListener: OnMarginChangeListener) : Builder {
            this.onMarginChangeListener = onMarginChangeListener
            return this
        }

        /**
         * 设置屏幕方向
         */
        fun setScreenOrientation(orientation: Int) : Builder {
            this.orientation = orientation
            return this
        }

        /**
         * 构建拖动效果
         */
        fun build() {
            // The instance is not returned; the view keeps it as its touch listener, and calling
            // build again replaces it with a new one.
            ViewMoveUtil(view, marginDirection, onMarginChangeListener, orientation)
        }
    }

    /**
     * 边距方向
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class MarginDirection {
        /**
         * These strings are what the when in onTouch compares the margin direction against.
         */
        companion object {
            // 左上
            const val MARGIN_DIRECTION_LEFT_TOP = "LeftTop"
            // 右上
            const val MARGIN_DIRECTION_RIGHT_TOP = "RightTop"
            // 左下
            const val MARGIN_DIRECTION_LEFT_BOTTOM = "LeftBottom"
            // 右下
            const val MARGIN_DIRECTION_RIGHT_BOTTOM = "RightBottom"
        }
    }

    /**
     * 边距变化监听器
     */
    interface OnMarginChangeListener {
        /**
         * 手指松开
         */
        fun onActionUp(newLeftMargin: Int, newTopMargin: Int, newRightMargin: Int, newBottomMargin: Int)

        /**
         * 手指移动
         */
        fun onActionMove(newLeftMargin: Int, newTopMargin: Int, newRightMargin: Int, newBottomMargin: Int)
    }
}
