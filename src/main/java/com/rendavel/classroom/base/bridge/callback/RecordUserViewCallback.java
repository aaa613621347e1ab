package com.rendavel.classroom.base.bridge.callback;

/**
 * Updates the name shown for one record user.
 */
public interface RecordUserViewCallback {
    void updateRecordUser(long recordId, String recordName);

    /** The page asks for the native text input, with a hint. */
    void showInputText(String hint);

    void setUserVideoVisible(long uid, boolean visible);

    void setUserMicState(long uid, boolean mute);

    void setUserCameraState(long uid, boolean mute);
}
