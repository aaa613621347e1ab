/*
 * Three effect kinds, each built with its own fixed integer code.
 */
package com.rendavel.face.entity;

public enum  EffectType {
    EFFECT_TYPE_NONE(0),
    EFFECT_TYPE_STICKER(1),
    EFFECT_TYPE_MUSIC_FILTER(2);
    private final int code;
    EffectType(int type) {
        this.code = type;
    }
}
