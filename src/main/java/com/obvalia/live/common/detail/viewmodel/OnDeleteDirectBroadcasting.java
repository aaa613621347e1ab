package com.obvalia.live.common.detail.viewmodel;

/**
 * Result of deleting a live room.
 */
public interface OnDeleteDirectBroadcasting {
    void onDeleteSuccess();

    void onDeleteFailed(String msg);
}
