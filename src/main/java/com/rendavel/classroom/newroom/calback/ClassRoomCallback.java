/*
 * Relays the RTC engine's outcome of a classroom join or leave to the web page's Callback, after
 * logging that outcome. The room, account, session type and log path are kept only for the log
 * line, and leave chooses whether that line says "join" or "leave". With a null callback, only the
 * log line is written.
 */
package com.rendavel.classroom.newroom.calback;

import android.content.Context;

import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;

/**
 * Hands the engine's answer to a classroom's join or leave on to the web page's callback: the result
 * on success, the failing module, message and code as an error otherwise.
 */
public class ClassRoomCallback implements RtcCallback {
    private static final String TAG = "ClassRoomCallback";

    private final Context context;
    private final long accountId;
    private final long roomId;
    private final String logPath;
    private final boolean leave;
    private final int sessionType;
    private final Callback callback;

    public ClassRoomCallback(Context context, long accountId, long roomId, String logPath, boolean leave,
                             int sessionType, Callback callback) {
        this.context = context;
        this.accountId = accountId;
        this.roomId = roomId;
        this.logPath = logPath;
        this.leave = leave;
        this.sessionType = sessionType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        // The success line carries the room, account and session type.
        TKLog.log(TAG, (leave ? "leave" : "join") + " room " + roomId + " ok, uid " + accountId
                + ", session " + sessionType);
        if (callback != null) {
            // The engine's result is wrapped by Param.from before it reaches the page.
            callback.onSuccess(Param.from(result));
        }
    }

    @Override
    public void onFailure(String module, String message, int code) {
        // Unlike the success line, the failure line also carries the log path.
        TKLog.log(TAG, (leave ? "leave" : "join") + " room " + roomId + " failed: " + module + " " + message
                + " " + code + ", log " + logPath);
        if (callback != null) {
            // The engine's module, message and code are passed to the page together as one bridge
            // Error.
            callback.onError(new Error(module, message, code));
        }
    }
}
