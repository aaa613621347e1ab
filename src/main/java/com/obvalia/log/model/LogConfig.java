package com.obvalia.log.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How one log type is reported: how many records are gathered before a report goes out
 * ("sizelimit") and whether it is reported at all ("enable"). The server sends these.
 */
public class LogConfig {
    public static final int DEFAULT_SIZE_LIMIT = 50;

    private static volatile int immediateSizeLimit = 1;

    private final int logType;
    private final int sizeLimit;
    private final boolean enabled;

    public LogConfig(int logType, int sizeLimit, boolean enabled) {
        this.logType = logType;
        this.sizeLimit = sizeLimit;
        this.enabled = enabled;
    }

    public static LogConfig fromJsonObject(JSONObject json) throws JSONException {
        return new LogConfig(json.getInt("logtype"),
                json.optInt("sizelimit", DEFAULT_SIZE_LIMIT),
                json.optBoolean("enable", true));
    }

    /** The configs in [array]; entries that do not parse are left out. */
    public static List<LogConfig> fromJsonArray(JSONArray array) {
        List<LogConfig> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                list.add(fromJsonObject(item));
            } catch (JSONException ignored) {
            }
        }
        return list;
    }

    public static int getImmediateSizeLimit() {
        return immediateSizeLimit;
    }

    public static void setImmediateSizeLimit(int limit) {
        immediateSizeLimit = Math.max(1, limit);
    }

    public int getLogType() {
        return logType;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
