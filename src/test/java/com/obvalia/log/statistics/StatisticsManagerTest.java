/*
 * Tests StatisticsManager's batching by category config and StatisticsReporter's holding of a
 * report until a reporter exists. A reporter put on LoggerReporterUtils records each payload, then
 * calls failed or success by a shared flag the test flips. init takes the configs parsed from
 * JSON, and setCommonParams adds roomid to each batch.
 */
package com.obvalia.log.statistics;

import static org.junit.Assert.assertEquals;

import com.obvalia.log.util.IStatisticsReporter;
import com.obvalia.log.util.LoggerReporterUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    @Test
    public void configuredEventsGoOutInBatchesAndFailedSendsAreTriedThreeTimes() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        boolean[] fail = {false};
        LoggerReporterUtils.INSTANCE.setStatisticsReporter(new IStatisticsReporter() {
            @Override
            public void reportStatistics(String url, JSONObject data, Function0<Unit> success, Function0<Unit> failed) {
                sent.add(data);
                if (fail[0]) {
                    failed.invoke();
                } else {
                    success.invoke();
                }
            }
        });
        // Category 1 with eventid 0 and limit 2; category 2 with eventid 7 and no limit.
        JSONArray configs = new JSONArray("[{\"category\":1,\"eventid\":0,\"limit\":2},{\"category\":2,\"eventid\":7}]");
        StatisticsManager.init(null, "https://api.example", StatisticsConfig.parse(configs));
        StatisticsManager m = StatisticsManager.getInstance();
        m.setCommonParams(new JSONObject().put("roomid", 9));

        m.onEvent(1, 3, null);
        m.onEvent(2, 8, null);
        // Nothing goes out while category 1 holds only one event.
        assertEquals(0, sent.size());
        m.onEvent(1, 4, new JSONObject().put("fps", 20));
        // The second category 1 event reaches the limit of 2, and one payload goes out at once.
        assertEquals(1, sent.size());
        assertEquals(9, sent.get(0).getInt("roomid"));
        // The payload carries the common roomid 9 and two events.
        assertEquals(2, sent.get(0).getJSONArray("events").length());

        fail[0] = true;
        m.onEvent(2, 7, null);
        m.flush();
        // Four in all: the earlier batch plus three tries of the failing flush.
        assertEquals(4, sent.size());
    }

    @Test
    public void aReportMadeBeforeAnyReporterIsSentOnceOneIsRegistered() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        // With no reporter set, the first report cannot go out yet.
        LoggerReporterUtils.INSTANCE.setStatisticsReporter(null);
        StatisticsReporter reporter = new StatisticsReporter("https://api.example");
        reporter.report(new JSONObject().put("category", 1));
        LoggerReporterUtils.INSTANCE.setStatisticsReporter(new IStatisticsReporter() {
            @Override
            public void reportStatistics(String url, JSONObject data, Function0<Unit> success, Function0<Unit> failed) {
                sent.add(data);
                success.invoke();
            }
        });
        reporter.report(new JSONObject().put("category", 2));
        // Two payloads: the held first report and the second.
        assertEquals(2, sent.size());
    }
}
