/*
 * Switches where classroom sound goes: the audio manager is first put into communication mode,
 * then route 3 starts Bluetooth SCO, and every other route turns SCO off before setting the
 * speakerphone.
 */
package com.rendavel.classroom.base.manager;

import android.content.Context;
import android.media.AudioManager;

/**
 * Where the classroom's sound goes, as the page asks: 0 the loudspeaker, 1 the earpiece, 2 a
 * wired headset, 3 a Bluetooth headset.
 */
public final class AudioRouteManager {
    public static final int ROUTE_SPEAKER = 0;
    public static final int ROUTE_EARPIECE = 1;
    public static final int ROUTE_HEADSET = 2;
    public static final int ROUTE_BLUETOOTH = 3;

    private AudioRouteManager() {
    }

    public static void setAudioRoute(Context context, int route) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (route == ROUTE_BLUETOOTH) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            return;
        }
        // SCO is stopped only when it is on. Any route other than 0 or 3, including 1 and 2, then
        // ends with the speakerphone off.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(route == ROUTE_SPEAKER);
    }
}
