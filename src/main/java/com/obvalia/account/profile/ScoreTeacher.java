/*
 * Holds a teacher's score entry parsed from JSON, with rounding getters and a locale-aware display
 * name. parseList builds a list of entries from a JSON array, and name(), score() and avatarUrl()
 * forward to the same data.
 */
package com.obvalia.account.profile;

import android.text.TextUtils;

import com.obvalia.utils.AndroidPlatformUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师整体评分
 *
 */
public class ScoreTeacher implements Serializable {

    private String key;
    private String name;
    private String nameEn;
    private float avgScore;
    private float score;
    private String avatar = "";

    public ScoreTeacher() {}

    public ScoreTeacher(String name, float score, float avgScore) {
        this.name = name;
        this.score = score;
        this.avgScore = avgScore;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Entries that are not JSON
     * objects are skipped because parseJson returns null for them.
     */
    public static ArrayList parseList(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList sTeachers = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            ScoreTeacher ScoreTeacher = new ScoreTeacher().parseJson(obj);
            if (ScoreTeacher != null) {
                sTeachers.add(ScoreTeacher);
            }
        }
        return sTeachers;
    }

    public float getAvgScore() {
        // Rounds to two decimals: 4.567 becomes 457/100f, about 4.57. A missing key leaves NaN,
        // which Math.round turns into 0.
        return Math.round(avgScore * 100) / 100f;
    }

    public float getScore() {
        return Math.round(score * 100) / 100f;
    }

    public String name() {
        return getDisplayName();
    }

    public float score() {
        return getScore();
    }

    public String avatarUrl() {
        return avatar;
    }

    public String getKey() {
        return key;
    }

    /**
     * In a Chinese locale the Chinese name wins. Otherwise the English name is used, falling back
     * to the Chinese name and then to an empty string.
     */
    public String getDisplayName() {
        if (AndroidPlatformUtil.isChineseLocale()) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        if (!TextUtils.isEmpty(nameEn)) {
            return nameEn;
        }

        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return "";
    }

    public ScoreTeacher parseJson(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        key = jObj.optString("key");
        name = jObj.optString("name");
        nameEn = jObj.optString("nameen");
        score = (float)jObj.optDouble("score");
        avgScore = (float)jObj.optDouble("avgscore");
        avatar = jObj.optString("avatar");
        return this;
    }
}
