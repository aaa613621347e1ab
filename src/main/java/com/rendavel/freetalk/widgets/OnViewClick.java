/*
 * Callback set for switch-camera, back, mute and hang-up clicks.
 */
package com.rendavel.freetalk.widgets;

/**
 * 常用点击监听
 */
public interface OnViewClick {
    void onSwitchCameraClick();

    void onBackClick();

    void onMuteClick();

    void onHangUpClick();
}
