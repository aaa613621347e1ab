package com.obvalia.live.common.roombase.model;

import com.obvalia.live.common.model.Channel;

/**
 * Told when the room's stream changes; isForce when the player must switch even if it plays.
 */
public interface OnChannelUpdateListener {
    void onChannelChanged(Channel channel, boolean isForce);
}
