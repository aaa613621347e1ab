/*
 * Checks DispatchCenter's start-up against the shared test server. A host list already cached
 * under "scheduler" becomes the base URL at once, and the dispatch request then returns a push
 * endpoint that is read as a Route. A map-backed NetworkDataListener stands for persistent
 * storage, and the finally block resets the static state.
 */
package com.obvalia.network.hostswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.TestApi;
import com.obvalia.network.data.Route;
import com.obvalia.network.logger.NetworkDataListener;
import com.obvalia.network.logger.NetworkDataManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DispatchCenterTest {

    @Test
    public void cachedHostBecomesTheBaseUrlAndTheDispatchReplySetsRoutes() throws Exception {
        ApiStandIn api = TestApi.get();
        try {
            String host = api.host();
            // The reply names the server as the only domain and one TLS endpoint with
            // heartbeat=30, which the Route has to read as 30 seconds, that is 30_000 ms.
            api.reply("/klian/base/dispatch/domain/get", "{\"ret\":0,\"ent\":{\"connectiontype\":0,"
                    + "\"domains\":[\"" + host + "\"],\"endpoints\":[\"tls://push.example:443?heartbeat=30\"]}}");
            Map<String, String> store = new HashMap<>();
            store.put("scheduler", new JSONArray().put(host).toString());
            NetworkDataManager.INSTANCE.setNetworkDataListener(new NetworkDataListener() {
                @Override
                public String getString(String key, String callback) {
                    // When a key was never saved, the value passed in the callback argument is
                    // returned, in the way a preferences store returns its default.
                    return store.containsKey(key) ? store.get(key) : callback;
                }

                @Override
                public void saveString(String key, String value, boolean commitNow) {
                    store.put(key, value);
                }
            });

            // The seed host "api.example" differs from the cached host, so the base URL assertion
            // shows that the cached list took priority over the seed.
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{"api.example"}, new String[0], false);
            assertEquals("https://" + host + "/klian", HttpEngine.getInstance().getBaseUrl());

            // Waits up to 200 rounds of 20 ms for the dispatch reply, idling the main looper so
            // that a result posted there gets delivered.
            for (int i = 0; i < 200 && DispatchCenter.peekRoute() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Route route = DispatchCenter.peekRoute();
            assertNotNull(route);
            assertTrue(route.isTls());
            assertEquals(30_000L, route.heartbeatInterval);
            assertEquals("push.example", route.host);
            // After the dispatch reply is stored, the saved host list still holds the server's
            // host.
            assertTrue(store.get("scheduler").contains(host));
        } finally {
            // Other tests build their own host lists.
            DispatchCenter.reset();
            NetworkDataManager.INSTANCE.setNetworkDataListener(null);
        }
    }
}
