/*
 * Holds one class of a class course. parse fills it from a server object, and callers complete it
 * through setLessons and setServicers, which parse never touches. CoursePurchase builds one from a
 * purchase's "classinfo". Getters return the stored lists themselves, so changing a returned list
 * changes the class.
 */
package com.obvalia.course.base;

import com.rendavel.profile.domain.ServicerProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class of a class course: its members, its lessons and the teachers who run it. Times are in
 * seconds.
 */
public class CourseClass implements Serializable {
    private long classId;
    private long courseId;
    private String title = "";
    private long startTime;
    private long endTime;
    private int lessonCount;
    private int studentCount;
    private int maxStudents;
    private long levelId;
    private long priceId;
    /** The class's number within its course, counted from 1. */
    private int classIndex;
    /** Lessons of the class the buyer has left. */
    private int remainCount;
    private CourseClassStatus status = CourseClassStatus.kUnknown;
    private final ArrayList<Long> teacherIds = new ArrayList<>();
    private ArrayList<Lesson> lessons = new ArrayList<>();
    private ArrayList<ServicerProfile> servicers = new ArrayList<>();

    /**
     * Unlike Course.parse, each field falls back to 0 or an empty string when its key is absent,
     * so a reparse clears values the new object lacks. A null object leaves everything as it was.
     */
    public CourseClass parse(JSONObject json) {
        if (json != null) {
            classId = json.optLong("id");
            courseId = json.optLong("kid");
            title = json.optString("title");
            startTime = json.optLong("start");
            endTime = json.optLong("end");
            lessonCount = json.optInt("lessoncount");
            studentCount = json.optInt("students");
            maxStudents = json.optInt("maxstudents");
            levelId = json.optLong("level");
            priceId = json.optLong("priceid");
            classIndex = json.optInt("index");
            remainCount = json.optInt("left");
            // A missing "status" reads as -1, which fromValue maps to kUnknown, as it does any
            // value other than 0, 1 or 2.
            status = CourseClassStatus.fromValue(json.optInt("status", -1));
            JSONArray teachers = json.optJSONArray("teachers");
            // The ids are cleared even when "teachers" is absent, so a reparse never keeps the
            // previous teachers. An entry that is not a number reads as 0.
            teacherIds.clear();
            if (teachers != null) {
                for (int i = 0; i < teachers.length(); i++) {
                    teacherIds.add(teachers.optLong(i));
                }
            }
        }
        return this;
    }

    public long getClassId() {
        return classId;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    /** The class's name, which the server sends as its title. */
    public String getName() {
        return title;
    }

    public int getClassIndex() {
        return classIndex;
    }

    public CourseClassStatus getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getLessonCount() {
        return lessonCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getMaxStudents() {
        return maxStudents;
    }

    /**
     * A maxStudents of 0 means no cap, so the class never counts as full. With a cap of 20, a
     * class with 20 or more students is full and one with 19 is not.
     */
    public boolean isFull() {
        return maxStudents > 0 && studentCount >= maxStudents;
    }

    public long getLevelId() {
        return levelId;
    }

    public long getPriceId() {
        return priceId;
    }

    /** The teachers' uids; the servicer ids of the class. */
    public ArrayList<Long> getTeacherIds() {
        return teacherIds;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(ArrayList<Lesson> lessons) {
        // lessonCount is reset to the list's size, so the list must not be null. A class with no
        // lessons takes an empty list and a count of 0.
        this.lessons = lessons;
        lessonCount = lessons.size();
    }

    public ArrayList<ServicerProfile> getServicers() {
        return servicers;
    }

    public void setServicers(ArrayList<ServicerProfile> servicers) {
        this.servicers = servicers;
    }

    public int getRemainCount() {
        return remainCount;
    }
}
