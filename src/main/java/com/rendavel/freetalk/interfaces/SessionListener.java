/*
 * Callbacks that a Session sends its registered listeners about errors, connection, state updates
 * and network quality.
 */
package com.rendavel.freetalk.interfaces;

import com.rendavel.freetalk.model.NetworkQuality;

public interface SessionListener {

    void onSessionError(int errorCode, String errorMsg, int errCategory);

    void onCallConnected();

    void onSessionUpdated();

    void onNetworkQualityChanged(NetworkQuality quality);
}
