/*
 * Wraps two missed check-in requests, each reporting through its own callback interface.
 * getMissCheckInLength reads the count, unit price and charm points. setMissCheckIn submits a
 * count and unit price. Each response produces exactly one callback.
 */
package com.rendavel.rating.customer.operation;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONObject;

/**
 * Buying back missed check-ins: how many are missed, at what unit price and for how many charm
 * points; and the purchase, which asks for a recharge when the balance is short (error code 4, as
 * the call check reads it).
 */
public class CheckInOperation {
    private static final int ERROR_RECHARGE_NEEDED = 4;

    public static void getMissCheckInLength(long uid, OnGetMissCheckInLength listener) {
        new HttpTaskBuilder("/checkin/miss/get")
                .addParam("uid", uid)
                .setListener(task -> {
                    if (!task.result.success) {
                        listener.onError(task.result.errMsg());
                        return;
                    }
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    // A missing ent is read as an empty object, so the listener gets 0 for length,
                    // unit price and charm rather than no callback.
                    if (ent == null) {
                        ent = new JSONObject();
                    }
                    listener.onMissCheckInLength(ent.optInt("length"), ent.optInt("unitprice"), ent.optInt("charm"));
                }).execute();
    }

    public static void setMissCheckIn(long uid, int length, int unitPrice, OnSetMissCheckIn listener) {
        new HttpTaskBuilder("/checkin/miss/set")
                .addParam("uid", uid)
                .addParam("length", length)
                .addParam("unitprice", unitPrice)
                .setListener(task -> {
                    // Success is checked first. Among failures, only error code 4 goes to
                    // onRechargeNeeded and every other failure goes to onError, both with the
                    // server's message.
                    if (task.result.success) {
                        listener.onSuccess();
                    } else if (task.result.errorCode == ERROR_RECHARGE_NEEDED) {
                        listener.onRechargeNeeded(task.result.errMsg());
                    } else {
                        listener.onError(task.result.errMsg());
                    }
                }).execute();
    }

    public interface OnGetMissCheckInLength {
        void onError(String error);

        /**
         * Receives the values of ent's length, unitprice and charm keys, in that order.
         */
        void onMissCheckInLength(int missCheckInLength, int unitPrice, int charmPoint);
    }

    public interface OnSetMissCheckIn {
        void onSuccess();

        void onError(String error);

        void onRechargeNeeded(String error);
    }
}
