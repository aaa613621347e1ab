/*
 * Turns app background and foreground transitions into classroom events. Each transition is logged
 * first. If the classroom is still reachable, a ClassroomAction is built with the user id, a
 * locally generated id and the time in seconds. That action is added as a client event, the
 * classroom's background flag is updated, and the action is reported. A WeakReference holds the
 * classroom so this listener does not keep it alive.
 */
package com.rendavel.classroom.old.classroomtasks

import cn.weldalor.im.chat.utils.LocalIdCreator

import com.rendavel.classroom.old.model.ClassroomAction
import com.obvalia.account.AccountImpl
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseui.utils.BackgroundObserver

import java.lang.ref.WeakReference

import org.json.JSONObject

class ClassroomBackgroundObserver(classRoom: com.rendavel.classroom.old.manager.ClassRoom?) : BackgroundObserver.Listener{
    private val weakClassroom = WeakReference(classRoom)

    override fun onAppTurnBackground() {
        TKLog.logEvent("background", Param())
        val classroom = weakClassroom.get()
        // Once the classroom has been collected, only the log line is written.
        if (classroom != null) {
            val action = ClassroomAction(
                AccountImpl.getImpl().getUserId(), LocalIdCreator.getInstance().generateId(),
                ClassroomAction.ClassroomOperationType.ClassroomBackgroundEvent,
                System.currentTimeMillis() / 1000, JSONObject()
            )
            classroom.addClientEvent(action)
            classroom.setBackground(true)
            classroom.reportEvent(action)
        }
    }

    override fun onAppTurnForeground() {
        TKLog.logEvent("foreground", Param())
        val classroom = weakClassroom.get()
        if (classroom != null) {
            val action = ClassroomAction(
                AccountImpl.getImpl().getUserId(), LocalIdCreator.getInstance().generateId(),
                ClassroomAction.ClassroomOperationType.ClassroomForegroundEvent,
                System.currentTimeMillis() / 1000, JSONObject()
            )
            classroom.addClientEvent(action)
            // Mirrors the background path with the flag cleared.
            classroom.setBackground(false)
            classroom.reportEvent(action)
        }
    }

}
