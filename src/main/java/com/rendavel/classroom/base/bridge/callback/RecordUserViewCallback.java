package com.rendavel.classroom.base.bridge.callback;

/**
 * Updates the name shown for one record user.
 */
public interface RecordUserViewCallback {
    void updateRecordUser(long recordId, String recordName);
}
