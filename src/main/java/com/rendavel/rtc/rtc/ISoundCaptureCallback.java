/*
 * Supplies buffer size for captured sound and receives each captured chunk.
 */
package com.rendavel.rtc.rtc;

public interface ISoundCaptureCallback {

    int getSoundCaptureBufferSize();

    void onSoundCaptured(String pcm, int length);
}
