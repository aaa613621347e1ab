package com.obvalia.live.common.roombase.model;

/**
 * Told how many people are in the room now.
 */
public interface OnLiveCountUpdateListener {
    void onLiveCountUpdate(int count);
}
