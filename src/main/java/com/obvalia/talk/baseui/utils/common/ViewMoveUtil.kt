/*
 * Makes a view draggable by turning touch moves into changes to its MarginLayoutParams, clamped so
 * the view stays on screen. A Builder collects the margin direction and the listener, and building
 * attaches the instance as the view's touch listener. A gesture moves the view in steps larger
 * than 10 pixels and reports the margins after each step. On release it either reports the final
 * margins or, when the total movement was small, treats the gesture as a click.
 */
package com.obvalia.talk.baseui.utils.common

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.MarginLayoutParams

import cn.cydevex.util.ScreenUtils

/**
 * @desc     : 可拖拽view
 *
 * 使用示例：
 * ViewMoveUtil.Builder(textView)
 *     .setMarginDirection(ViewMoveUtil.MarginDirection.LEFT_TOP)
 *     .setOnMarginChangeListener(object : ViewMoveUtil.OnMarginChangeListener {
 *         override fun onMarginChanged(left: Int, top: Int, right: Int, bottom: Int) {
 *         }
 *         override fun onMarginChangeEnd(left: Int, top: Int, right: Int, bottom: Int) {
 *         }
 *     })
 *     .build()
 */
class ViewMoveUtil private constructor(
    private val view: View, @MarginDirection
    private val marginDirection: String, private var listener: OnMarginChangeListener?
) :
    View.OnTouchListener {
    /**
     * Raw screen coordinates that each move is measured from; set on down and again after every
     * applied step.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Sum of the applied, clamped offsets since the last down; ACTION_UP uses it to tell a tap
     * from a drag.
     */
    private var totalDx = 0f
    private var totalDy = 0f

    init {
        // Registering here is what puts the instance to use, since build returns nothing.
        view.setOnTouchListener(this)
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                totalDx = 0f
                totalDy = 0f
                downX = event.rawX
                downY = event.rawY
                // Returning true claims the gesture, so the later move and up events reach this
                // listener.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                var dx = event.rawX - downX
                var dy = event.rawY - downY
                var screenWidth = ScreenUtils.getScreenWidth(this.view.context)
                var screenHeight = ScreenUtils.getScreenHeight(this.view.context)
                var loc = IntArray(2)
                this.view.getLocationOnScreen(loc)
                val left = loc[0]
                val top = loc[1]
                val width = this.view.width
                val height = this.view.height
                // Clamps dx so the view's edge stops at the screen edge. With screen width 1080,
                // left 900 and view width 150, a dx of 50 becomes 30; with left 20, a dx of -50
                // becomes -20. dy is clamped the same way against the height.
                if (dx > 0) {
                    if (left + width + dx > screenWidth) {
                        dx = (screenWidth - left - width).toFloat()
                    }
                } else if (dx < 0) {
                    if (left + dx < 0) {
                        dx = -1 * left.toFloat()
                    }
                }
                if (dy > 0) {
                    if (top + height + dy > screenHeight) {
                        dy = (screenHeight - top - height).toFloat()
                    }
                } else if (dy < 0) {
                    if (top + dy < 0) {
                        dy = -1 * top.toFloat()
                    }
                }
                if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                    // Only an applied offset counts; a smaller one is measured again from downX/downY.
                    totalDx += dx
                    totalDy += dy
                    val fl = this.view.layoutParams
                    if (fl is MarginLayoutParams) {
                        // Moving right adds to a left margin but subtracts from a right margin,
                        // hence the signs. toInt drops the fraction, so 12.7 pixels moves by 12.
                        when (marginDirection) {
                            MarginDirection.RIGHT_TOP -> {
                                fl.rightMargin = fl.rightMargin - dx.toInt()
                                fl.topMargin = fl.topMargin + dy.toInt()
                            }
                            MarginDirection.LEFT_BOTTOM -> {
                                fl.leftMargin = fl.leftMargin + dx.toInt()
                                fl.bottomMargin = fl.bottomMargin - dy.toInt()
                            }
                            MarginDirection.LEFT_TOP -> {
                                fl.leftMargin = fl.leftMargin + dx.toInt()
                                fl.topMargin = fl.topMargin + dy.toInt()
                            }
                            // any other direction moves by the right and bottom margins
                            else -> {
                                fl.rightMargin = fl.rightMargin - dx.toInt()
                                fl.bottomMargin = fl.bottomMargin - dy.toInt()
                            }
                        }
                        this.view.layoutParams = fl
                        // The parent is asked to lay out again so the new margins take effect.
                        this.view.parent.requestLayout()
                        listener?.onMarginChanged(
                            fl.leftMargin,
                            fl.topMargin,
                            fl.rightMargin,
                            fl.bottomMargin
                        )
                    }
                    // The anchor moves after an applied step even without MarginLayoutParams, so
                    // such a view uses up the offset without moving.
                    downX = event.rawX
                    downY = event.rawY
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Moves that cancel out count as a tap: +15 then -15 leaves totalDx at 0, so
                // performClick runs and false is returned. Here view is the event's parameter, not
                // the field.
                if (Math.abs(totalDx) < 10 && Math.abs(totalDy) < 10) {
                    view?.performClick()
                    return false
                } else {
                    val fl = this.view.layoutParams
                    if (fl is MarginLayoutParams) {
                        listener?.onMarginChangeEnd(
                            fl.leftMargin,
                            fl.topMargin,
                            fl.rightMargin,
                            fl.bottomMargin
                        )
                    }
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture ends without onMarginChangeEnd, and the margins stay where
                // the last step put them.
                return false
            }
            else -> {
                view?.performClick()
            }
        }
        return false
    }

    class Builder(private val view: View) {
        private var marginDirection: String = MarginDirection.LEFT_TOP
        private var listener: OnMarginChangeListener? = null

        fun setMarginDirection(@MarginDirection marginDirection: String): Builder {
            this.marginDirection = marginDirection
            return this
        }

        fun setOnMarginChangeListener(onMarginChangeListener: OnMarginChangeListener): Builder {
            listener = onMarginChangeListener
            return this
        }

        /**
         * Creating the instance registers it on the view, and nothing is returned to the caller.
         */
        fun build() {
            ViewMoveUtil(view, marginDirection, listener)
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @Target(AnnotationTarget.VALUE_PARAMETER)
    annotation class MarginDirection {
        companion object {
            const val RIGHT_TOP = "RightTop"
            const val LEFT_BOTTOM = "LeftBottom"
            const val LEFT_TOP = "LeftTop"
        }
    }

    /**
     * onMarginChanged fires after each applied step; onMarginChangeEnd fires once on release after
     * a drag.
     */
    interface OnMarginChangeListener {
        fun onMarginChanged(left: Int, top: Int, right: Int, bottom: Int)
        fun onMarginChangeEnd(left: Int, top: Int, right: Int, bottom: Int)
    }
}
