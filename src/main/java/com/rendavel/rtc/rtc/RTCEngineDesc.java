package com.rendavel.rtc.rtc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names an engine: its vendor name, SDK version and whether this client supports it. The server's
 * "sdk" object of a call is read into one, and RTCEngineFactory finds the engine by name.
 */
public class RTCEngineDesc {
    public final String name;
    public final String version;
    public final boolean support;

    public RTCEngineDesc(String name, String version, boolean support) {
        this.name = name;
        this.version = version;
        this.support = support;
    }

    public RTCEngineDesc(JSONObject json) {
        this(json.optString("name"), json.optString("ver"), json.optBoolean("support", true));
    }

    public String getEngineName() {
        return name;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("ver", version);
            json.put("support", support);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
