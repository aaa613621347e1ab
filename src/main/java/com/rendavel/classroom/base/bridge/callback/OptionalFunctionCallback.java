/*
 * Declares per-id setters for a function item's visibility, lock, selection, text and level. Also
 * declares sending a JSON function list with an RtcCallback and enabling recording by record id.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.rtc.callback.RtcCallback;

import org.json.JSONArray;

public interface OptionalFunctionCallback {
    void setFunctionVisible(long id, boolean visible);

    void setFunctionLocked(long id, boolean locked);

    void setFunctionSelected(long id, boolean enable);

    void setFunctionText(long id, String text);

    void setFunctionLevel(long id, int level);

    void sendFunctionList(JSONArray functions, RtcCallback callback);

    void setRecordEnabled(long recordId, boolean enable);
}
