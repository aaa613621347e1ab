/*
 * Holds three study counts from a server JSON object, filled in by parse and read through getters.
 */
package com.alvevel.reading.product.model;

import org.json.JSONObject;

/**
 * The reader's study record: books listened to, days of study and recordings published.
 */
public class UserStudyInfo {
    private int readCount;
    private long dayCount;
    private long publishCount;

    /**
     * Returns itself for chaining. Missing keys read as 0, and a null object keeps the earlier
     * values.
     */
    public UserStudyInfo parse(JSONObject json) {
        if (json != null) {
            readCount = json.optInt("read_count");
            dayCount = json.optLong("day_count");
            publishCount = json.optLong("publish_count");
        }
        return this;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getDayCount() {
        return dayCount;
    }

    public long getPublishCount() {
        return publishCount;
    }
}
