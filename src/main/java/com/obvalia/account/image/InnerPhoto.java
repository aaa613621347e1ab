package com.obvalia.account.image;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A picture held on the server (its "url"), as profiles list them.
 */
public class InnerPhoto implements Serializable {
    protected String url = "";

    public InnerPhoto() {
    }

    /**
     * A null object leaves the url unchanged; returns this so it can be chained.
     */
    public InnerPhoto parseJson(JSONObject json) {
        if (json != null) {
            url = json.optString("url");
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    /** The picture as the server lists it: its "url". */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
        } catch (org.json.JSONException ignored) {
        }
        return json;
    }
}
