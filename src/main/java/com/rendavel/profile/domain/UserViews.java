/*
 * Reads a short presence record for one user: id, status code, duration, hat and an optional
 * label. ServicerProfile.applyViews copies status, duration and label from it. parseJson accepts
 * null and then leaves every field at its default.
 */
package com.rendavel.profile.domain;

import com.obvalia.account.profile.UserLabel;

import org.json.JSONObject;

public class UserViews {
    private long uid;
    private int status;
    private int duration;
    private UserLabel label;
    private String hat;

    public int getDuration() {
        return this.duration;
    }

    public UserLabel getLabel() {
        return this.label;
    }

    public long getUid() {
        return this.uid;
    }

    public UserViews parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.uid = jsonObject.optLong("uid");
            this.status = jsonObject.optInt("status");
            this.duration = jsonObject.optInt("duration");
            this.hat = jsonObject.optString("hat");
            JSONObject labelJson = jsonObject.optJSONObject("label");
            // Replaced only when present, so a reparse without "label" keeps the old one.
            if (labelJson != null) {
                this.label = (new UserLabel()).parseJson(labelJson);
            }

        }
        return this;
    }

    public int getStatus() {
        return this.status;
    }
}
