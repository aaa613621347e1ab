package com.rendavel.rating.model;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One finished class or call as the rating pages read it: the order the server returns when the
 * room closes ("/rating/service/start"), with the peer in "userinfo". The course data and the
 * room/stars of an official class are set by the caller after parse. Times in milliseconds,
 * duration in seconds, payment in yuan.
 */
public class Order implements Serializable {
    private long id;
    private long roomId;
    private long lessonId;
    private long courseWareId;
    private long startTime;
    private long durationSecs;
    private double payment;
    private String discount;
    private String remark;
    private int starCount;
    private MemberInfo userInfo;

    private boolean purchased;
    private long courseId;
    private CourseType courseType = CourseType.kAll;
    private String courseName;

    public Order parse(JSONObject json) {
        id = json.optLong("orderid");
        roomId = json.optLong("roomid");
        lessonId = json.optLong("lessonid");
        courseWareId = json.optLong("coursewareid");
        startTime = json.optLong("starttime");
        durationSecs = json.optLong("duration");
        payment = json.optDouble("payment", 0);
        discount = json.optString("discount");
        remark = json.optString("remark");
        starCount = json.optInt("starcount");
        JSONObject user = json.optJSONObject("userinfo");
        userInfo = user == null ? null : new MemberInfo().parseJson(user);
        return this;
    }

    public void setCourseData(boolean purchased, long courseId, CourseType courseType, String courseName) {
        this.purchased = purchased;
        this.courseId = courseId;
        this.courseType = courseType == null ? CourseType.kAll : courseType;
        this.courseName = courseName;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public long id() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getCourseWareId() {
        return courseWareId;
    }

    public long startTime() {
        return startTime;
    }

    public long durationSecs() {
        return durationSecs;
    }

    public double payment() {
        return payment;
    }

    public String discount() {
        return discount;
    }

    public String getRemark() {
        return remark;
    }

    /** The stars the class already gave the student. */
    public int getStartCount() {
        return starCount;
    }

    public MemberInfo userInfo() {
        return userInfo;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public long getCourseId() {
        return courseId;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    public String getCourseName() {
        return courseName;
    }
}
