/*
 * Stores named values in insertion order and converts them to and from JSON. The builders take
 * values from JSON, maps, other Params or JSON text. The typed getters convert on read, so a
 * number, numeric text or boolean flag can be fetched as whichever type the caller needs, with the
 * default returned for a missing, null or unconvertible value. toJSONObject converts nested
 * Params, maps and iterables recursively and falls back to text for anything JSON cannot hold.
 */
package com.obvalia.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered bag of named values: event fields for the logs and the arguments that routed
 * services receive. Getters convert between numbers, booleans and text; a missing or
 * unconvertible value gives the default.
 */
public class Param {
    /**
     * Insertion order is kept, so the JSON output lists keys in the order they were first put;
     * putting a key again keeps its place.
     */
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public Param() {
    }

    public Param(String key, Object value) {
        put(key, value);
    }

    public static Param fromJson(JSONObject json) {
        Param param = new Param();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                // JSON null becomes Java null, so getters on that key return their defaults.
                // Nested objects and arrays stay as JSONObject and JSONArray.
                param.put(key, value == JSONObject.NULL ? null : value);
            }
        }
        return param;
    }

    /** A Param from another Param, a Map, a JSONObject or JSON text; empty for anything else. */
    public static Param from(Object data) {
        // Copying a Param gives a new map holding the same value objects, so nested values are
        // shared.
        if (data instanceof Param) {
            Param param = new Param();
            param.values.putAll(((Param) data).values);
            return param;
        }
        if (data instanceof Map) {
            Param param = new Param();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                // Keys are turned into text with String.valueOf, so a null key becomes the key
                // "null".
                param.put(String.valueOf(e.getKey()), e.getValue());
            }
            return param;
        }
        if (data instanceof JSONObject) {
            return fromJson((JSONObject) data);
        }
        // Text that is not a JSON object falls through to an empty Param, as do null and any other
        // type.
        if (data instanceof String) {
            try {
                return fromJson(new JSONObject((String) data));
            } catch (JSONException ignored) {
            }
        }
        return new Param();
    }

    /**
     * A null value is stored: contains then reports the key, but the getters return their
     * defaults.
     */
    public Param put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Param putLong(String key, long value) {
        return put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Both return the live backing map, so changes made through it change this Param.
     */
    public Map<String, Object> toMap() {
        return values;
    }

    public Map<String, Object> getMap() {
        return values;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * Any non-null value is turned into text; for example, the number 5 gives "5".
     */
    public String getString(String key, String def) {
        Object value = values.get(key);
        return value == null ? def : String.valueOf(value);
    }

    public String optString(String key, String def) {
        return getString(key, def);
    }

    /** The text value, or null when absent. */
    public String getStringOrNull(String key) {
        return getString(key, null);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    /**
     * Numbers are truncated, so 3.9 gives 3. Text is trimmed and parsed as a long, then as a
     * double cast to long, so " 12.7 " gives 12 and "1e3" gives 1000. Booleans and unparsable text
     * give the default.
     */
    public long getLong(String key, long def) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(((String) value).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return def;
    }

    public long optLong(String key, long def) {
        return getLong(key, def);
    }

    public long getLongOrDefault(String key, long def) {
        return getLong(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * The null check lets a missing or null value return the int default directly. Anything else
     * goes through getLong and is narrowed to int, so a value beyond the int range wraps; for
     * example, 4294967297 gives 1.
     */
    public int getInt(String key, int def) {
        Object value = values.get(key);
        if (value == null) {
            return def;
        }
        return (int) getLong(key, def);
    }

    public int optInt(String key, int def) {
        return getInt(key, def);
    }

    public int getIntOrDefault(String key, int def) {
        return getInt(key, def);
    }

    /**
     * No default is taken here: a missing, null or unparsable value gives 0.
     */
    public double getDouble(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A number counts as true when its int value is nonzero, so 0.5 gives false. Text is trimmed
     * and matched against true or false (in any case), 1 or 0; other text, such as yes, gives the
     * default.
     */
    public boolean getBoolean(String key, boolean def) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return def;
    }

    public boolean optBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    /** The values as JSON; values JSON cannot hold are written as their text. */
    public JSONObject toJSONObject() {
        // Each entry is put on its own, so one bad value does not lose the others. When JSONObject
        // rejects a value, such as a NaN or infinite double, the entry is written as its text, so
        // NaN gives "NaN".
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            try {
                json.put(e.getKey(), toJsonValue(e.getValue()));
            } catch (JSONException ignored) {
                try {
                    json.put(e.getKey(), String.valueOf(e.getValue()));
                } catch (JSONException alsoIgnored) {
                }
            }
        }
        return json;
    }

    /**
     * Converts recursively: nested Params and iterables element by element, and maps through the
     * JSONObject map constructor. Java arrays are not Iterable, so they and other unknown types
     * end up as their String.valueOf text.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Param) {
            return ((Param) value).toJSONObject();
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        return String.valueOf(value);
    }

    public JSONObject toJson() {
        return toJSONObject();
    }

    public JSONObject toJsonObject() {
        return toJSONObject();
    }

    @Override
    public String toString() {
        // Gives the JSON text of toJSONObject, so logging a Param prints its values as JSON.
        return toJSONObject().toString();
    }
}
