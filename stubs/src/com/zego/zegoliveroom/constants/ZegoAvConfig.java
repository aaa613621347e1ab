package com.zego.zegoliveroom.constants;

/** Stand-in for the Zego LiveRoom SDK's video settings: encode size and frame rate (nothing is encoded here). */
public class ZegoAvConfig {
    public static final int Level_Generic = 2;

    public ZegoAvConfig(int level) {
    }

    public void setVideoEncodeResolution(int width, int height) {
    }

    public void setVideoFPS(int fps) {
    }
}
