package com.obvalia.course.model;

import com.obvalia.account.image.MemberInfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Lesson preparation with the practice robot for an official course (the "preparelesson" of a
 * detail reply): whether it is offered, the robot to chat with and the ability it trains.
 */
public class PrepareConfig implements Serializable {
    private boolean canPrepare;
    private MemberInfo robot = new MemberInfo();
    private int ability;

    public PrepareConfig parse(JSONObject json) {
        if (json != null) {
            canPrepare = json.optBoolean("open");
            robot = new MemberInfo().parseJson(json.optJSONObject("robot"));
            ability = json.optInt("ability");
        }
        return this;
    }

    public boolean canPrepare() {
        return canPrepare;
    }

    public MemberInfo robot() {
        return robot;
    }

    public int ability() {
        return ability;
    }

    /**
     * What the practice chat offers for input: text only, voice only, or both.
     */
    public enum PrepareAbility {
        kText, kVoice, kVoiceAndText
    }
}
