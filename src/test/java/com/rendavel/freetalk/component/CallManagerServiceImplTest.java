/*
 * Reaches the call manager through the router path "/freetalk/service/call/manager" and checks its
 * answers with no call running. There is no current session, sessionUpdate is true for
 * kSessionUpdate and false for kReceivedCall, and a value that is not a session is not calling.
 * closeSession must return without throwing.
 */
package com.rendavel.freetalk.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.constants.CallEventType;
import com.obvalia.talk.baseservice.service.CallManagerService;
import com.obvalia.utils.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call manager as other modules reach it, by its route. */
@RunWith(RobolectricTestRunner.class)
public class CallManagerServiceImplTest {
    @Test
    public void routeReachesTheCallManager() {
        CallManagerService service = (CallManagerService) ARouter.getInstance()
                .build("/freetalk/service/call/manager").navigation();
        assertNull(service.getCurrentSession());
        assertTrue(service.sessionUpdate(new Event(CallEventType.kSessionUpdate)));
        assertFalse(service.sessionUpdate(new Event(CallEventType.kReceivedCall)));
        assertFalse(service.isCallSessionStatusCalling("not a session"));
        // Without a session there is nothing to hang up.
        service.closeSession();
    }
}
