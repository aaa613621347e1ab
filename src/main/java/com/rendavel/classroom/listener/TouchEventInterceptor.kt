package com.rendavel.classroom.listener

import android.view.MotionEvent

/**
 * A view that may take the touches meant for another: interceptTouch says whether it takes this one,
 * forwardTouchEvent hands it on.
 */
interface TouchEventInterceptor {
    fun interceptTouch(motionEvent: MotionEvent): Boolean

    fun forwardTouchEvent(motionEvent: MotionEvent)
}
