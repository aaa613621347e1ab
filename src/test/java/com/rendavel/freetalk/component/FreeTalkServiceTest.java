/*
 * Looks up the free-talk and course call providers by their router paths and checks that
 * startService reports false whenever nothing can start. The cases are no session, a null
 * activity, an unknown method name, and parameters with no servicer.
 */
package com.rendavel.freetalk.component;

import static org.junit.Assert.assertFalse;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.service.RendaVelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The free-talk and course call services as other modules reach them, by their routes. */
@RunWith(RobolectricTestRunner.class)
public class FreeTalkServiceTest {
    /**
     * The router builds the provider from its route table. The cast holds only if the path
     * resolves to a RendaVelProvider.
     */
    private static RendaVelProvider route(String path) {
        return (RendaVelProvider) ARouter.getInstance().build(path).navigation();
    }

    @Test
    public void freeTalkIsNotBusyWithoutASessionAndStartsNothingWithoutAnActivity() {
        RendaVelProvider freeTalk = route("/freetalk/service/call/free");
        // All three method names are sent with the same null activity. Each must give false,
        // including the unrecognised "other".
        assertFalse(freeTalk.startService(null, new Param().put("method", "isBusy")).getResult());
        assertFalse(freeTalk.startService(null, new Param().put("method", "call")).getResult());
        assertFalse(freeTalk.startService(null, new Param().put("method", "other")).getResult());
    }

    @Test
    public void courseCallNeedsAServicer() {
        assertFalse(route("/freetalk/service/call/course").startService(null, new Param()).getResult());
    }
}
