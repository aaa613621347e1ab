/*
 * Checks that TKLog holds logged events until flush and then posts them as one gzip-compressed
 * JSON batch carrying the app's user and device fields. The test puts a reporter on
 * LoggerReporterUtils: its byte-array overload unzips each body and records the url and JSON, and
 * its JSONObject overload does nothing. init gets the endpoint base, an AppConfig with user 42 and
 * a DeviceConfig with device id dev-1. A first flush drains events already queued before the lists
 * are cleared.
 */
package com.obvalia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obvalia.log.model.AppConfig;
import com.obvalia.log.model.DeviceConfig;
import com.obvalia.log.util.ITKLogReporter;
import com.obvalia.log.util.LoggerReporterUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TKLogTest {

    @Test
    public void eventsAreBatchedAndSentGzippedWithTheAppFields() throws Exception {
        List<String> urls = new ArrayList<>();
        List<JSONObject> bodies = new ArrayList<>();
        LoggerReporterUtils.INSTANCE.setTkLogReporter(new ITKLogReporter() {
            @Override
            public void reportTKLog(String url, JSONObject params, Function1<? super JSONObject, Unit> success,
                                    Function3<? super Integer, ? super String, ? super String, Unit> failed) {
            }

            @Override
            public void reportTKLog(String url, byte[] body, int timeout, LinkedHashMap<String, String> headers,
                                    Function1<? super JSONObject, Unit> success,
                                    Function3<? super Integer, ? super String, ? super String, Unit> failed) {
                // Unzipping or parsing errors become an AssertionError, so a malformed body fails
                // the test from inside the callback.
                try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    urls.add(url);
                    bodies.add(new JSONObject(out.toString("UTF-8")));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Calls success with an empty object once the body is recorded.
                success.invoke(new JSONObject());
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        TKLog.init(app, "https://log.example", new AppConfig(42L, 1, 3, 0, "Kids", app.getCacheDir().getPath()),
                new DeviceConfig("dev-1", "", "", "wifi", ""));
        TKLog.flush(); // events that other tests' app start-up logged
        urls.clear();
        bodies.clear();

        // One named event and one typed event are queued; neither is sent yet.
        TKLog.logEvent("room_enter_click_reserve", new Param("lessonid", 7));
        TKLog.reportEvent(9152, new Param("status", 0));
        // Nothing goes out before flush.
        assertTrue(urls.isEmpty());
        TKLog.flush();

        assertEquals(1, urls.size());
        // The report path is appended to the base given to init.
        assertEquals("https://log.example/report/log/data", urls.get(0));
        JSONObject body = bodies.get(0);
        // uid comes from AppConfig's 42, and deviceid from DeviceConfig.
        assertEquals(42, body.getInt("uid"));
        assertEquals("dev-1", body.getString("deviceid"));
        JSONArray data = body.getJSONArray("data");
        assertEquals(2, data.length());
        // Order is kept: the logEvent entry is first and the reportEvent entry second, with type
        // 9152.
        assertEquals(9152, data.getJSONObject(1).getInt("type"));
        // The logEvent entry's content is JSON text whose params object holds lessonid 7.
        assertEquals(7, new JSONObject(data.getJSONObject(0).getString("content"))
                .getJSONObject("params").getInt("lessonid"));
        assertEquals(42L, TKLog.getUserId());
    }
}
