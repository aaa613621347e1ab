/*
 * Holds one effect's id, bundle name, url and type, none of which can change after construction,
 * and converts the effect to and from JSON under the keys id, bundleName, url and type. fromJson
 * fills any missing string key with an empty string and falls back to the sticker type. As a
 * result, any JSON object yields an Effect. toJson writes the type by its enum name, which is the
 * form fromJson reads back.
 */
package com.rendavel.face.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A face effect (sticker) that the renderer loads from a bundle file: its id, bundle file name,
 * download url and type. The empty effect (type none) clears the current one.
 */
public class Effect {
    private static final String KEY_ID = "id";
    private static final String KEY_BUNDLE_NAME = "bundleName";
    private static final String KEY_URL = "url";
    private static final String KEY_TYPE = "type";

    private final String id;
    private final String bundleName;
    private final String url;
    private final EffectType type;

    public Effect(String id, String bundleName, String url, EffectType type) {
        this.id = id;
        this.bundleName = bundleName;
        this.url = url;
        this.type = type;
    }

    public static Effect emptyEffect() {
        return new Effect("", "", "", EffectType.EFFECT_TYPE_NONE);
    }

    public static Effect fromJson(JSONObject json) {
        EffectType type;
        try {
            // A missing type key defaults to the sticker name. A value that is not an EffectType
            // name, such as a lower-case spelling, makes valueOf throw, and the catch below picks
            // the sticker type.
            type = EffectType.valueOf(json.optString(KEY_TYPE, EffectType.EFFECT_TYPE_STICKER.name()));
        } catch (IllegalArgumentException e) {
            type = EffectType.EFFECT_TYPE_STICKER;
        }
        // optString with no default returns an empty string for an absent key.
        return new Effect(json.optString(KEY_ID), json.optString(KEY_BUNDLE_NAME),
                json.optString(KEY_URL), type);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, id);
            json.put(KEY_BUNDLE_NAME, bundleName);
            json.put(KEY_URL, url);
            json.put(KEY_TYPE, type.name());
        } catch (JSONException e) {
            // The keys are constants and the values are strings, so put has no bad number to
            // reject. Any JSONException is rethrown unchecked rather than handing back a partly
            // filled object.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public String getBundleName() {
        return bundleName;
    }

    /**
     * Returns the same field as getBundleName.
     */
    public String bundleName() {
        return bundleName;
    }

    public String getUrl() {
        return url;
    }

    public EffectType getType() {
        return type;
    }
}
