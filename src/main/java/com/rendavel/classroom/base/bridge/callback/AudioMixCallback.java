/*
 * Declares background music and sound effect playback and control, plus queries for mix volume,
 * positions, music length and mix state.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.rtc.callback.RtcCallback;

public interface AudioMixCallback {
    void playBackgroundMusic(String filePath, RtcCallback callback);

    int stopEffect(int soundID);

    int pauseEffect(int soundID);

    int setMusicVolume(int volume);

    void playEffect(int soundID, RtcCallback callback);

    void pauseAllEffects();

    int stopAllEffects();

    int playEffectAdvanced(int soundId, String filePath, boolean loop, boolean publish, RtcCallback callback);

    void playEffectFile(int soundId, String filePath, boolean loop, RtcCallback callback);

    int getMixVolume();

    int getPlayPosition();

    long getMusicPosition();

    long getMusicLength();

    int getMixState();

    /**
     * Forwards straight to stopEffect, so an implementation only needs to provide stopEffect.
     */
    default int stopEffectById(int soundID) {
        return stopEffect(soundID);
    }

    /**
     * Drops the force flag and forwards the rest to playEffectFile, so force changes nothing
     * unless an implementation overrides this method.
     */
    default void playEffectWithOptions(int soundID, String filePath, boolean loop, boolean force,
                                       RtcCallback callback) {
        playEffectFile(soundID, filePath, loop, callback);
    }

}
