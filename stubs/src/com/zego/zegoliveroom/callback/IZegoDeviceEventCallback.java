package com.zego.zegoliveroom.callback;

/** Stand-in for the Zego LiveRoom SDK's device callback: a camera or microphone failed. */
public interface IZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
