package com.rendavel.web.callback;

import com.rendavel.web.model.VoiceRecordError;

/**
 * A voice recorder a web page drives: start, stop or cancel a recording, with its limits, status
 * and result file. start/stop answer null when they succeed.
 */
public interface VoiceRecord {
    void setMaxRecordMills(int maxRecordMills);

    void enableMaxRecordMills(boolean enable);

    void setOnStatusChangeListener(OnStatusChangeListener listener);

    double getDurationSecs();

    String recordFilePath();

    VoiceRecordError startRecord();

    VoiceRecordError stopRecord();

    void cancel();
}
