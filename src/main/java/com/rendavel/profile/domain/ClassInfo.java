/*
 * Builds a class summary from a JSON object and returns itself so calls can be chained. The kid id
 * is read first because its course type, looked up in KidDefinition, picks the keys for unit and
 * lesson; missing keys give 0 or empty strings.
 */
package com.rendavel.profile.domain;

import com.obvalia.talk.baseservice.course.KidDefinition;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassInfo implements Serializable {

    private long kidId;
    private String levelText;
    private String unit;
    private String lesson;

    public ClassInfo parseJson(JSONObject jsonObject) {
        kidId = jsonObject.optLong("kid");
        // Course type 5 keeps its unit and lesson under "idx" and "title"
        boolean isNewTeacherClass =
            KidDefinition.INSTANCE.getCourseType(kidId) == 5 ? true : false;
        levelText = jsonObject.optString("leveltext");
        unit = jsonObject.optString(isNewTeacherClass ? "idx" : "unit");
        lesson = jsonObject.optString(isNewTeacherClass ? "title" : "lesson");
        return  this;
    }
}
