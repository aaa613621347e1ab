/*
 * Exposes the call manager singleton as a routed CallManagerService. It opens the new-call screen,
 * returns the current session untyped, recognises session-update events, checks whether a session
 * is still placing a call, and hangs up the current session. The session-related operations all
 * read or act on CallManagerImpl.getInstance(), so they share that singleton's current session.
 */
package com.rendavel.freetalk.component

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.freetalk.CallNewActivity
import com.rendavel.freetalk.interfaces.Session
import com.rendavel.freetalk.model.SessionStatus
import com.rendavel.freetalk.session.CallManagerImpl
import com.obvalia.baselogic.constants.CallEventType
import com.obvalia.talk.baseservice.service.CallManagerService
import com.obvalia.utils.Event

@Route(path = "/freetalk/service/call/manager", name = "CallManager")
class CallManagerServiceImpl : CallManagerService {
    override fun init(context: Context?) {
    }

    override fun toNewCallActivity(activity: Activity?) {
        activity?.let {
            CallNewActivity.open(it)
        }
    }

    override fun getCurrentSession(): Any? {
        return CallManagerImpl.getInstance().currentSession
    }

    override fun sessionUpdate(event: Event): Boolean {
        return event.type() == CallEventType.kSessionUpdate
    }
    /**
     * Returns true only for a Session whose status is kSendingCall or kWaitingCallAnswer; an
     * object of any other type gives false.
     */
    override fun isCallSessionStatusCalling(session: Any): Boolean {
        if (session is Session) {
            return session.status == SessionStatus.kSendingCall || session.status == SessionStatus.kWaitingCallAnswer
        }
        return false
    }

    /**
     * Does nothing when there is no current session; otherwise it hangs that session up through
     * the same singleton.
     */
    override fun closeSession() {
        val curSession = CallManagerImpl.getInstance().currentSession
        curSession?.let {
            CallManagerImpl.getInstance().hangUp(it)
        }
    }
}
