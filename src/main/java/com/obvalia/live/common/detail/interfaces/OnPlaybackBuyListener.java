package com.obvalia.live.common.detail.interfaces;

/**
 * Result of buying a room's playback.
 */
public interface OnPlaybackBuyListener {
    void onPlaybackBought(long liveId);

    /** The balance does not cover the price; msg is the server's text. */
    void onBalanceNotEnough(long liveId, String msg);

    void onPlaybackBuyFailed(long liveId, String msg);
}
