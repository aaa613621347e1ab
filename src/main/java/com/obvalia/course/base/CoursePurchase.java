package com.obvalia.course.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the user has bought of a course (the "buyinfo" of a detail reply): the purchase id and
 * service type the call and schedule requests send, the lessons left, the expiry (seconds) and the
 * teacher it is tied to. Prices are in cents.
 */
public class CoursePurchase implements Serializable {

    public enum Flag {
        kNormal(0),
        kExpired(1);

        private final int value;

        Flag(int value) {
            this.value = value;
        }

        public static Flag fromValue(int value) {
            for (Flag flag : values()) {
                if (flag.value == value) {
                    return flag;
                }
            }
            return kNormal;
        }
    }

    private long id;
    private int serviceType;
    private boolean bought;
    private int remainCount;
    private long expireTime;
    private Flag flag = Flag.kNormal;
    private long teacherId;
    private long price;
    private long levelId;
    private boolean levelRequired;

    public CoursePurchase parse(JSONObject json) {
        if (json != null) {
            id = json.optLong("id");
            serviceType = json.optInt("stype");
            bought = json.optBoolean("bought", id != 0);
            remainCount = json.optInt("left");
            expireTime = json.optLong("expire");
            flag = Flag.fromValue(json.optInt("flag"));
            teacherId = json.optLong("teacher");
            price = json.optLong("price");
            levelId = json.optLong("level");
            levelRequired = json.optBoolean("needlevel");
        }
        return this;
    }

    public long getId() {
        return id;
    }

    public int getServiceType() {
        return serviceType;
    }

    public boolean isBought() {
        return bought;
    }

    /** -1 stands for no limit. */
    public int getRemainCount() {
        return remainCount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public Flag getFlag() {
        return flag;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public long getPrice() {
        return price;
    }

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    /** The buyer must pick a level before the first lesson. */
    public boolean isLevelRequired() {
        return levelRequired && levelId == 0;
    }
}
