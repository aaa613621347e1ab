/*
 * Exercises HttpEngine against the shared test server, first through the synchronous post and its
 * parsed Result, then through an asynchronous PostTask whose callback has to be pumped through the
 * main looper. setUp points the engine at the server's host under the "/klian" prefix, so a post
 * to "/user/get" arrives as "/klian/user/get". It also installs a header filler that adds a
 * product header.
 */
package com.obvalia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvalia.network.tasks.PostTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpEngineTest {
    private ApiStandIn api;
    private HttpEngine engine;

    @Before
    public void setUp() throws Exception {
        api = TestApi.get();
        engine = HttpEngine.getInstance(RuntimeEnvironment.getApplication());
        engine.setBaseUrl("https://" + api.host() + "/klian");
        engine.setHeaderFiller(h -> {
            try {
                h.put("product", "test_android");
            } catch (Exception ignored) {
            }
        });
    }

    @Test
    public void postReadsTheEnvelope() throws Exception {
        api.reply("/klian/user/get", "{\"ret\":0,\"ent\":{\"name\":\"Ann\"}}");
        HttpEngine.Result ok = engine.post("/user/get", new JSONObject().put("uid", 7), null);
        assertTrue(ok.success);
        assertEquals("Ann", ok.data.getJSONObject("ent").getString("name"));
        // The last recorded request is the one just sent, and its body is the JSON argument
        // serialised as is.
        assertEquals("{\"uid\":7}", api.requests().get(api.requests().size() - 1).body);

        // Registering the same path again replaces the earlier reply. The second post therefore
        // sees an error envelope: ret -12 makes success false, and getErrorCode and errorMessage
        // return the ret and msg values.
        api.reply("/klian/user/get", "{\"ret\":-12,\"msg\":\"token expired\"}");
        HttpEngine.Result denied = engine.post("/user/get", null, null);
        assertFalse(denied.success);
        assertEquals(-12, denied.getErrorCode());
        assertEquals("token expired", denied.errorMessage());

        // No reply is registered for "/klian/none", and the server's answer for it is reported
        // through isNotFound.
        HttpEngine.Result missing = engine.post("/none", null, null);
        assertTrue(missing.isNotFound());
    }

    @Test
    public void taskDeliversItsResultOnTheMainThread() throws Exception {
        api.reply("/klian/ping", "{\"ret\":0}");
        HttpTask[] done = {null};
        new PostTask("/ping", engine, new JSONObject(), task -> done[0] = task).execute();
        // Polls up to 100 times, about two seconds in all. It sleeps so the background request can
        // finish and idles the main looper so the callback posted there runs.
        for (int i = 0; i < 100 && done[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0].result.success);
    }
}
