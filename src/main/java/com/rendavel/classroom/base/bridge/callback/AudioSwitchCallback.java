/*
 * Declares the audio mode, a volume query, output device switching and per-user mute, each
 * returning an int.
 */
package com.rendavel.classroom.base.bridge.callback;

public interface AudioSwitchCallback {
    int setAudioMode(int mode);

    int getAudioVolume(int type);

    int switchAudioDevice(long deviceId, boolean platformApiCall);

    int setAudioMute(long user, boolean mute, boolean force);
}
