/*
 * Declares starting a recording with a time value and stopping it, each reporting through an
 * RtcCallback.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.rtc.callback.RtcCallback;

public interface AudioRecordCallback {
    void startRecord(RtcCallback callback, long time);

    void stopRecord(RtcCallback rtcCallback);
}
