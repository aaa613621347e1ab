/*
 * Holds one check-in record parsed from JSON. parseJson fills this instance in place and returns
 * it, or returns null for a null object; missing keys are read as 0 or an empty string.
 */
package com.obvalia.account.profile;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckIn implements Serializable {

    private long uid;
    private int checkInCount;
    private int reward;
    private String rewardShow;
    private int accCheckInCount;

    public int getCheckInCount() {
        return checkInCount;
    }

    public CheckIn parseJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        uid = object.optLong("uid");
        checkInCount = object.optInt("cn");
        reward = object.optInt("reward");
        rewardShow = object.optString("reward_show");
        accCheckInCount = object.optInt("acccn");

        return this;
    }

}
