/*
 * Checks Effect's JSON handling. An effect written by toJson, turned into text and parsed back by
 * fromJson keeps its id, bundle name, url and type. An unknown type string reads as a sticker, and
 * the empty effect has type none.
 */
package com.rendavel.face.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    @Test
    public void jsonRoundTripKeepsTheEffect() throws Exception {
        Effect effect = new Effect("7", "cat.bundle", "https://cdn.test/cat.bundle", EffectType.EFFECT_TYPE_STICKER);
        // Going through toString and a new JSONObject means the copy is rebuilt from text, not
        // from the same object.
        Effect copy = Effect.fromJson(new JSONObject(effect.toJson().toString()));
        assertEquals("7", copy.getId());
        assertEquals("cat.bundle", copy.bundleName());
        assertEquals("https://cdn.test/cat.bundle", copy.getUrl());
        assertEquals(EffectType.EFFECT_TYPE_STICKER, copy.getType());
    }

    @Test
    public void unknownTypeReadsAsStickerAndEmptyEffectIsNone() throws Exception {
        assertEquals(EffectType.EFFECT_TYPE_STICKER,
                Effect.fromJson(new JSONObject("{\"id\":\"1\",\"type\":\"odd\"}")).getType());
        assertEquals(EffectType.EFFECT_TYPE_NONE, Effect.emptyEffect().getType());
    }
}
