/*
 * Builds JSON objects from flat key/value varargs for analytics event extras, and hands out one
 * random session id per process. buildJson does the work, and every other builder name forwards to
 * it unchanged. Each session form returns buildJson("session_id", SESSION_ID), and getVersionName
 * reads the installed package's version name from the package manager.
 */
package com.obvalia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Builders of the extra fields that analytics events carry: JSON objects made from key/value
 * pairs given in turn (key, value, key, value...). The session extras hold this process's session
 * id.
 */
public final class Util {
    /**
     * Generated once when the class loads, so every call in one process sees the same id and a new
     * process gets a new one.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private Util() {
    }

    /** An object of the pairs [keyValues]; a key without a value is left out. */
    public static JSONObject buildJson(Object... keyValues) {
        JSONObject json = new JSONObject();
        // A null varargs array, as in buildJson((Object[]) null), yields an empty object instead
        // of failing.
        if (keyValues == null) {
            return json;
        }
        // The i + 1 bound drops an unpaired trailing key, so ("a", 1, "b") gives {"a":1}. Keys go
        // through String.valueOf, and a repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                // A null value is stored as JSONObject.NULL so the key still appears. put throws
                // JSONException for a NaN or infinite double; only that pair is skipped.
                json.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    public static JSONObject buildParams(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject buildMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject buildParamMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject createMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject makeMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject toMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject keyValueMap(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject getValue(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static JSONObject getConfigString(Object... keyValues) {
        return buildJson(keyValues);
    }

    public static String getSessionIdValue() {
        return SESSION_ID;
    }

    /** The session extras: {"session_id": ...}. */
    public static JSONObject sessionId() {
        return buildJson("session_id", SESSION_ID);
    }

    public static JSONObject getSessionId() {
        return sessionId();
    }

    public static JSONObject eventExtras() {
        return sessionId();
    }

    public static JSONObject getTrackExtra() {
        return sessionId();
    }

    public static JSONObject currentPageId() {
        return sessionId();
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Both a null versionName and a missing package come back as an empty string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
