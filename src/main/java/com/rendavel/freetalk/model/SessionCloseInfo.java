/*
 * Holds one call's close reason as an immutable code, message and category, and turns it into the
 * JSON object that goes with the room close.
 */
package com.rendavel.freetalk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Why a call ended, sent to the server with the room close: a code, an optional message and the
 * code's category (session codes below, or an engine's own error codes under kCateRTC).
 */
public class SessionCloseInfo {
    /**
     * The category tells how to read code: with kCateSession it is one of the kCode values below,
     * and with kCateRTC it is the engine's own number, so the same integer can mean different
     * things.
     */
    public static final int kCateSession = 1;
    public static final int kCateRTC = 2;

    public static final int kCodeHungUpByUser = 1;
    public static final int kCodeRefuseByUser = 2;
    public static final int kCodeCloseByServer = 3;
    public static final int kCodeCloseByTickResponse = 4;
    public static final int kCodeStartCallFail = 5;
    public static final int kCodeRingAckFail = 6;
    public static final int kCodeWaitAnswerTimeout = 7;
    public static final int kCodeConnectTimeout = 8;
    public static final int kCodeOtherTimeout = 9;
    public static final int kCodeClientBusy = 10;
    public static final int kCodeClientNotSupport = 11;
    public static final int kCodeClientInternalError = 12;
    public static final int kCodeReceivedCallNoSDKInfo = 13;
    public static final int kCodeReceivedCallNoCallerInfo = 14;
    public static final int kCodeReceivedCallInOfflineStatus = 15;
    public static final int kCodeReceivedNewCallBySamePeer = 16;

    public final int code;
    public final String msg;
    public final int category;

    public SessionCloseInfo(int code, String msg, int category) {
        this.code = code;
        this.msg = msg;
        this.category = category;
    }

    /**
     * Writes the keys "code", "msg" and "cate"; org.json drops a key whose value is null, so a
     * null msg leaves "msg" out, and on a JSONException the object is returned with whatever was
     * put before it.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("cate", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
