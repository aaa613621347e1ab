package com.rendavel.classroom.old.listeners;

/**
 * Told where a member's floating video stands, as ratios of the white board (0, 0 closes it).
 */
public interface OnFloatingVideoView {
    void onFloatingLocationChanged(long userId, float floatRatioX, float floatRatioY);
}
