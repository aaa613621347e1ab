package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego LiveRoom SDK's audio/video engine callback: the engine started and stopped. */
public interface IZegoAVEngineCallback {
    void onAVEngineStart();

    void onAVEngineStop();
}
