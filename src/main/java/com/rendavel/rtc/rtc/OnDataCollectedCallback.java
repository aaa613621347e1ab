/*
 * Receives collected data tagged by stream name, an attribute and parameters.
 */
package com.rendavel.rtc.rtc;

import com.obvalia.log.Param;

public interface OnDataCollectedCallback {
    void onDataCollected(String stream, int attr, Param param);
}
