/*
 * Holds one record in final fields set by the constructor and turns it into the JSON object used
 * when it is reported.
 */
package com.obvalia.log.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** One log record waiting to be reported. */
public class LogItem {
    private final int type;
    private final String content;
    private final String tag;
    private final int level;
    private final long time;
    private final IndexParam indexParam;
    private final Map<String, Object> extras;

    public LogItem(int type, String content, String tag, int level, long time,
                   IndexParam indexParam, Map<String, Object> extras) {
        this.type = type;
        this.content = content;
        this.tag = tag;
        this.level = level;
        this.time = time;
        this.indexParam = indexParam;
        this.extras = extras;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTag() {
        return tag;
    }

    public int getLevel() {
        return level;
    }

    public long getTime() {
        return time;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        // Null content and tag become empty strings, so these keys are always present in the
        // output.
        json.put("content", content == null ? "" : content);
        json.put("tag", tag == null ? "" : tag);
        json.put("level", level);
        json.put("time", time);
        // The "index" key is left out entirely when no IndexParam was given.
        if (indexParam != null) {
            json.put("index", indexParam.toJson());
        }
        if (extras != null) {
            // Extras are written at the top level after the fixed keys, so an extra named "time"
            // or "level" replaces the record's own value.
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        }
        return json;
    }
}
