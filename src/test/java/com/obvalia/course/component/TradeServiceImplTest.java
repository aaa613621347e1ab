/*
 * Drives the purchase update through the TradeService found by its ARouter route. The data store,
 * network hosts, route table and ARouter are set up by hand instead of through the sign-in helper
 * used elsewhere. The callback sets a flag, and the test pumps the main looper until the flag is
 * set. It then checks the fields in the update request's body.
 */
package com.obvalia.course.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.main.customer.RouteTables;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.talk.baseservice.service.TradeService;
import com.obvalia.utils.datastore.IDataStoreOwner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.StartCommand;
import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class TradeServiceImplTest {

    @Test
    public void theRoutedServiceSendsThePurchaseUpdateLeavingOutUnsetLevelAndTeacher() throws Exception {
        // The data store gets the application before the network and routing setup below run.
        IDataStoreOwner.Companion.setApplication(RuntimeEnvironment.getApplication());
        ApiStandIn api = StartCommand.AppUnderTest.server();
        // The network layer takes its hosts from the app start; here the stand-in is the only one.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
        api.reply("/klian/ugc/curriculum/buy/update", "{\"ret\":0}");
        RouteTables.INSTANCE.register();
        ARouter.init(RuntimeEnvironment.getApplication());
        TradeService service = (TradeService) ARouter.getInstance().build("/course/service/update/purchase/info").navigation();

        // A one-element array, because the lambda may only capture effectively final locals and
        // cannot assign a plain boolean.
        boolean[] done = {false};
        // The values 31, 501, 2, 4 and 9 come back in the body as kid, sid, stype, ctype and tuid;
        // with the fifth argument 0, the body carries no clid at all.
        service.updateCoursePurchase(31, 501, 2, 4, 0, 9, () -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        // Runs up to 200 rounds of 20 ms each, about 4 seconds in all, and idles the main looper
        // every round so a callback posted there can run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.endsWith("/buy/update")).findFirst().get().body);
        assertEquals(31, sent.getLong("kid"));
        assertEquals(501, sent.getLong("sid"));
        assertEquals(2, sent.getInt("stype"));
        assertEquals(4, sent.getInt("ctype"));
        assertEquals(9, sent.getLong("tuid"));
        assertFalse(sent.has("clid"));
    }
}
