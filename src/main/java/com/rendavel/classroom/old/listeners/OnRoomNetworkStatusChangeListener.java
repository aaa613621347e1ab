package com.rendavel.classroom.old.listeners;

import com.rendavel.classroom.model.NetWorkStatus;

/**
 * Told the worse of the call engine's and the server's network status.
 */
public interface OnRoomNetworkStatusChangeListener {
    void onNetworkStatusChanged(NetWorkStatus status);
}
