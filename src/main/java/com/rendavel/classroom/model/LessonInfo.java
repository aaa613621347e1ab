package com.rendavel.classroom.model;

import org.json.JSONObject;

/**
 * The lesson the classroom page is running, as the page reports it: the student, the lesson's
 * chat, its title, whether it is a trial lesson and what the student learnt last time.
 */
public class LessonInfo {
    public long userId;
    public int userLevel;
    public long dialogId;
    public String lessonTitle = "";
    public boolean isTrial;
    public boolean ismathtrail;
    public String lastLessonInfo = "";

    /**
     * Missing keys keep the defaults.
     */
    public static LessonInfo parse(JSONObject json) {
        LessonInfo info = new LessonInfo();
        if (json != null) {
            info.userId = json.optLong("uid");
            info.userLevel = json.optInt("userlevel");
            info.dialogId = json.optLong("dialogid");
            info.lessonTitle = json.optString("lessontitle");
            info.isTrial = json.optBoolean("istrial");
            info.ismathtrail = json.optBoolean("ismathtrail");
            info.lastLessonInfo = json.optString("lastlessoninfo");
        }
        return info;
    }
}
