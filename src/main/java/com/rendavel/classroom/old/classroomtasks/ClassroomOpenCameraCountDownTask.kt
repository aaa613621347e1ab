/*
 * A Runnable that reschedules itself to drive a countdown label on the current account's own
 * ClassRoomUserView. setCountDown starts or restarts it at once on the handler, and close()
 * cancels any pending run. Each run either shows a label and posts itself again one second later,
 * or hides the label, calls setMeVideoStatus(uid, true, true) and stops. There are two phases: a
 * countdown before the lesson starts, and a teacher-only countdown to the next appointment time.
 */
package com.rendavel.classroom.old.classroomtasks

import android.content.Context
import android.os.Handler

import com.rendavel.classroom.R
import com.rendavel.classroom.old.manager.ClassRoom
import com.rendavel.classroom.old.model.Lesson
import com.rendavel.classroom.old.widgets.ClassRoomUserView
import com.obvalia.account.AccountImpl

class ClassroomOpenCameraCountDownTask(private val context: Context,
                                       private val userViews: Map<Long, ClassRoomUserView>,
                                       private val lesson: Lesson?,
                                       private val classroom: ClassRoom,
                                       private val handler: Handler,
                                       private val nextAppointmentTime: () -> Long,
                                       private val setMeVideoStatus: (Long, Boolean, Boolean) -> Unit) : Runnable {

    private fun getUserView(uid: Long) = userViews[uid]

    fun close() {
        handler.removeCallbacks(this)
    }

    override fun run() {
        val accountUserId = AccountImpl.getImpl().userId
        val userView = getUserView(accountUserId)
        // With no own view, no lesson, or a view that refuses the countdown, the task stops at
        // once and restores video status. The lesson null check also lets lesson be used as
        // non-null below.
        if (userView == null || !userView.canShowCountDown() || lesson == null) {
            handler.removeCallbacks(this)
            userView?.hideCountDown()
            setMeVideoStatus(accountUserId, true, true)
            return
        }

        val now = System.currentTimeMillis()
        // This is the time left until 30 s before the start. For example, a start 125,000 ms away
        // gives 95,000 and the label "1:35". Seconds are not zero-padded, so 65,000 shows "1:5".
        val timeDiff = lesson.startTimeLocalMs - now - 30000
        if (timeDiff > 0L && !classroom.isUserVideoShown(AccountImpl.getImpl().userId)) {
            //课前30s倒计时
            userView.showCountDown(String.format(context.getString(R.string.w), String.format("%s:%s", timeDiff / 1000 / 60, timeDiff / 1000 % 60)), R.color.O, R.color.b)
            // Removing before posting keeps at most one pending copy of this task on the handler.
            handler.removeCallbacks(this)
            handler.postDelayed(this, 1000)
            return
        }

        //课中倒计时
        if (lesson.teacherId == AccountImpl.getImpl().userId && nextAppointmentTime() > 0) {
            val nextAppointmentTimeSec = (nextAppointmentTime() - now) / 1000L
            // The label only appears within 180 s. For example, 125 s shows "2:5", and zero or
            // less switches to the fixed overdue text.
            if (nextAppointmentTimeSec <= 180) {
                if (nextAppointmentTimeSec > 0) {
                    userView.showCountDown(context.getString(R.string.C, String.format("%s:%s", nextAppointmentTimeSec / 60, nextAppointmentTimeSec % 60)), R.color.H, R.color.a)
                } else {
                    userView.showCountDown(context.getString(R.string.D), R.color.H, R.color.a)
                }

                handler.removeCallbacks(this)
                handler.postDelayed(this, 1000)
                return
            }
        }

        // Neither phase applies, so the label is hidden for good and the video status is restored.
        handler.removeCallbacks(this)
        userView.hideCountDown()
        setMeVideoStatus(accountUserId, true, true)
    }

    fun setCountDown() {
        handler.removeCallbacks(this)
        handler.post(this)
    }
}
