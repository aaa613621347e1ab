package com.obvalia.log.statistics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the room statistics events that a config asks for, per category, and hands each batch
 * to the StatisticsReporter once the config's limit is reached or on [flush]. A batch is one
 * object: the common params, "category" and "events" (each with "eventid", "time" and "params").
 * Events no config names are dropped, and so is everything before [init].
 */
public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();
    /** The category of the network layer's request statistics (see [reportNetwork]). */
    public static final int CATEGORY_NETWORK = 0;

    private final List<StatisticsConfig> configs = new ArrayList<>();
    private final Map<Integer, JSONArray> batches = new LinkedHashMap<>();
    private StatisticsReporter reporter;
    private JSONObject commonParams = new JSONObject();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    /** (Re)starts with [configs]; events already gathered are kept. */
    public static void init(Context context, String baseUrl, List<?> configs) {
        synchronized (INSTANCE) {
            INSTANCE.reporter = new StatisticsReporter(baseUrl);
            INSTANCE.configs.clear();
            if (configs != null) {
                for (Object c : configs) {
                    if (c instanceof StatisticsConfig) {
                        INSTANCE.configs.add((StatisticsConfig) c);
                    }
                }
            }
        }
    }

    public synchronized void setCommonParams(JSONObject params) {
        commonParams = params == null ? new JSONObject() : params;
    }

    private StatisticsConfig configFor(int category, int eventId) {
        for (StatisticsConfig c : configs) {
            if (c.matches(category, eventId)) {
                return c;
            }
        }
        return null;
    }

    public synchronized void onEvent(int category, int eventId, JSONObject params) {
        StatisticsConfig config = configFor(category, eventId);
        if (reporter == null || config == null) {
            return;
        }
        JSONArray batch = batches.get(category);
        if (batch == null) {
            batch = new JSONArray();
            batches.put(category, batch);
        }
        JSONObject event = new JSONObject();
        try {
            event.put("eventid", eventId);
            event.put("time", System.currentTimeMillis());
            event.put("params", params == null ? new JSONObject() : params);
        } catch (JSONException ignored) {
        }
        batch.put(event);
        if (batch.length() >= config.getLimit()) {
            send(category);
        }
    }

    /**
     * One request's statistics from the network layer: [result] is the event id (1 success, 2 failure), with the
     * time it took and its breakdown as params.
     */
    public void reportNetwork(int result, int spentTimeMs, JSONObject spentTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("spent", spentTimeMs);
            params.put("detail", spentTime == null ? new JSONObject() : spentTime);
        } catch (JSONException ignored) {
        }
        onEvent(CATEGORY_NETWORK, result, params);
    }

    private void send(int category) {
        JSONArray batch = batches.remove(category);
        if (batch == null || batch.length() == 0) {
            return;
        }
        JSONObject report = new JSONObject();
        try {
            Iterator<String> keys = commonParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                report.put(key, commonParams.get(key));
            }
            report.put("category", category);
            report.put("events", batch);
        } catch (JSONException ignored) {
        }
        reporter.report(report);
    }

    /** Reports everything gathered so far. */
    public synchronized void flush() {
        if (reporter == null) {
            return;
        }
        for (Integer category : new ArrayList<>(batches.keySet())) {
            send(category);
        }
    }
}
