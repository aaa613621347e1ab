package com.obvalia.log.statistics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Which room statistics are gathered: the events of one category ("category"), one event id of
 * it or all of them ("eventid", 0 for all), and how many are gathered before they are reported
 * ("limit", 20 when absent).
 */
public class StatisticsConfig {
    public static final int DEFAULT_LIMIT = 20;

    private final int category;
    private final int eventId;
    private final int limit;

    public StatisticsConfig(int category, int eventId, int limit) {
        this.category = category;
        this.eventId = eventId;
        this.limit = limit;
    }

    /** The configs in [array]; items that are not objects are left out. */
    public static List<StatisticsConfig> parse(JSONArray array) {
        List<StatisticsConfig> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new StatisticsConfig(item.optInt("category"), item.optInt("eventid"),
                        Math.max(1, item.optInt("limit", DEFAULT_LIMIT))));
            }
        }
        return list;
    }

    public boolean matches(int category, int eventId) {
        return this.category == category && (this.eventId == 0 || this.eventId == eventId);
    }

    public int getCategory() {
        return category;
    }

    public int getEventId() {
        return eventId;
    }

    public int getLimit() {
        return limit;
    }
}
