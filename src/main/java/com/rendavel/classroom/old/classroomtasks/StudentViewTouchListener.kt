/*
 * Turns raw touches on classroom user tiles and a floating view into drags, floats and clicks.
 * ACTION_DOWN records the raw start point in startX/startY, which later events in the same gesture
 * read. ACTION_MOVE drags a ClassRoomFloatingView by changing its margins, keeping it roughly
 * within the whiteboard container. On ACTION_UP, a ClassRoomUserView is either moved to floating
 * or clicked through the supplied callback, and a floating view snaps to an edge. Every event is
 * consumed.
 */
package com.rendavel.classroom.old.classroomtasks

import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.widgets.ClassRoomFloatingView
import com.rendavel.classroom.old.widgets.ClassRoomUserView

import kotlin.math.abs

class StudentViewTouchListener(
    private val vgWhiteBoardContainer: ViewGroup,
    private val lesson: Lesson,
    private val setFloatingReport: (Boolean) -> Unit,
    private val performStudentViewClick: (View) -> Unit
) :
    View.OnTouchListener {
    private var startX = 0F
    private var startY = 0F
    private var mStartTime: Long = 0L

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        var v = v
        // A SurfaceView carries its owning view in its tag
        if (v is SurfaceView) {
            // The cast throws if the SurfaceView's tag is not a View.
            v = v.tag as View
        }

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX;
                startY = event.rawY;
                mStartTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                if (v is ClassRoomFloatingView) {
                    var movedX = event.rawX - startX
                    var movedY = event.rawY - startY
                    // startX/startY are reset only after a move passes 10px, so smaller moves add
                    // up until the threshold is crossed.
                    if (abs(movedX) > 10 || abs(movedY) > 10) {
                        // At most half the view's width may leave either side. For example, with a
                        // container width of 1000 and a view width of 200, maxRight is 1100 and
                        // minLeft is −100. A right edge at 1050 moved by 80 would reach 1130, so
                        // movedX is cut to 50.
                        val maxRight = vgWhiteBoardContainer.measuredWidth + v.width / 2
                        val minLeft = -1 * v.width / 2
                        movedX = if (v.right + movedX > maxRight) {
                            (maxRight - v.right).toFloat()
                        } else if (v.left + movedX < minLeft) {
                            (minLeft - v.left).toFloat()
                        } else {
                            movedX
                        }

                        // Both vertical bounds use half the view's width. With a height of 300 and
                        // a width of 200, minTop is −200, so the view can rise until only 100px of
                        // its height remains visible.
                        val maxBottom = vgWhiteBoardContainer.measuredHeight + v.width / 2
                        val minTop = -1 * (v.height - v.width / 2)
                        movedY = if (v.bottom + movedY > maxBottom) {
                            (maxBottom - v.bottom).toFloat()
                        } else if (v.top + movedY < minTop) {
                            (minTop - v.top).toFloat()
                        } else {
                            movedY
                        }
                        // Moving works by editing margins, so the floating view must sit in a
                        // parent whose params are MarginLayoutParams, or the cast throws.
                        val layoutParams =
                            v.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.leftMargin = layoutParams.leftMargin + movedX.toInt()
                        layoutParams.topMargin = layoutParams.topMargin + movedY.toInt()
                        v.layoutParams = layoutParams
                        startX = event.rawX
                        startY = event.rawY
                    }
                }
            }
            // CANCEL ends the gesture like UP, but only UP may float or click a user view.
            MotionEvent.ACTION_UP , MotionEvent.ACTION_CANCEL -> {
                if (v is ClassRoomUserView) {
                    // ACTION_MOVE updates the start point only for floating views, so for a user
                    // tile this distance is measured from ACTION_DOWN.
                    val distance = Math.sqrt(
                        (((event.rawX - startX) * (event.rawX - startX)) + ((event.rawY - startY) * (event.rawY - startY))).toDouble()
                    )
                    if (event.action == MotionEvent.ACTION_CANCEL) {
                        // An aborted gesture neither floats nor clicks the view.
                    } else if (ClassroomUserViewUtils.isPortraitMode(lesson) && distance > 20) {
                        setFloatingReport(true)
                        v.moveToFloating()
                    } else {
                        performStudentViewClick(v)
                    }
                } else if (v is ClassRoomFloatingView) {
                    v.snapToEdge()
                }
            }
        }

        return true
    }
}
